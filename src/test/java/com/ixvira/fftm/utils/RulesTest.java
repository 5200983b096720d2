/*
 * Checks the StringUtils form validators on one passing input and one or two failing inputs each.
 * It also checks that JSONUtils parses a paged reply into the FFResponse and PageResponse
 * envelope, and that FFViewUtils.loadHtmlData strips the backslashes before quotes.
 */
package com.ixvira.fftm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PageResponse;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/** The checks the forms rest on, and the reply envelope every list is parsed from. */
public class RulesTest extends AppTestBase {

	@Test
	public void formChecks() {
		assertTrue(StringUtils.isPhone("13812345678"));
		// Ten digits fail, and so does an eleven-digit number that starts with 2.
		assertFalse(StringUtils.isPhone("1381234567"));
		assertFalse(StringUtils.isPhone("23812345678"));
		assertTrue(StringUtils.checkPasswd("abc123"));
		// Five characters are too few, and a space is refused even when six or more are given.
		assertFalse(StringUtils.checkPasswd("abc12"));
		assertFalse(StringUtils.checkPasswd("abc 123"));
		assertTrue(StringUtils.isEmail("a.b@c.cn"));
		// A domain without a dot is refused.
		assertFalse(StringUtils.isEmail("a@b"));
		assertTrue(StringUtils.isZipcode("100080"));
		assertFalse(StringUtils.isZipcode("10008"));
	}

	@Test
	public void pagedReplyParses() {
		FFResponse<PageResponse<Commodity>> resp = JSONUtils.toObject(
				"{\"status\":\"success\",\"data\":{\"total\":3,\"totalPage\":2,\"result\":[{\"id\":5,\"title\":\"袜子\",\"price\":9.9,\"extra\":1}]}}",
				new TypeReference<FFResponse<PageResponse<Commodity>>>() {});
		assertEquals("success", resp.status);
		assertEquals(2, resp.data.totalPage);
		assertEquals("袜子", resp.data.result.get(0).title);
		// Cut-off JSON gives null rather than an exception.
		assertNull(JSONUtils.toObject("{\"status\":", new TypeReference<FFResponse<PageResponse<Commodity>>>() {}));
	}

	@Test
	public void descriptionHtmlLosesTheEscapesOfItsQuotes() {
		WebView view = new WebView(app);
		// The Java literal holds backslash-quote pairs and ends in CR LF; only the quote escapes
		// are checked.
		FFViewUtils.loadHtmlData(view, "<p class=\\\"tip\\\">满减</p>\r\n");
		String html = shadowOf(view).getLastLoadData().data;
		// The loaded text is passed as the failure message, so a mismatch shows what was loaded.
		assertTrue(html, html.contains("<p class=\"tip\">满减</p>"));
	}
}
