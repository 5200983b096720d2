/*
 * With no login, favourites go to the local table: a Commodity and a SpeItem are collected, listed
 * newest first and removed by id. Dropping the CollModel table then makes listing return an empty
 * list rather than fail.
 */
package com.ixvira.fftm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.model.CollModel;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.SpeItem;

import java.util.List;

import org.junit.Test;

/** Logged out: favourites kept in the database that initDB made. */
public class CollectionServiceTest extends AppTestBase {

	@Test
	public void localFavouritesAreSavedListedNewestFirstAndRemoved() throws Exception {
		CollectionService service = ServiceFactory.createInstance(CollectionService.class);
		Commodity a = new Commodity();
		a.id = 11;
		a.title = "甲";
		SpeItem b = new SpeItem();
		b.itemId = 22;
		b.title = "乙";
		service.collect(a);
		service.collect(b);
		List<Commodity> all = service.getAllColl();
		assertEquals(2, all.size());
		// The SpeItem collected last comes back first, with its itemId 22 as the id.
		assertEquals(22, all.get(0).id);
		assertEquals("甲", all.get(1).title);
		service.uncollect(11L);
		assertEquals(1, service.getAllCollId().size());
		assertEquals(22L, (long) service.getAllCollId().iterator().next());
		service.getDao().dropTable(CollModel.class);
		assertTrue(service.getAllColl().isEmpty());
	}
}
