package com.ixvira.fftm.service;

import com.android.volley.VolleyError;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.net.ServerSocket;

import org.junit.Test;

public class BaseServiceTest extends AppTestBase {

	/** A request to a server that takes the connection and never answers is tried again once, then fails. */
	@Test
	public void aServerThatNeverAnswersEndsInAnError() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			final boolean[] failed = new boolean[1];
			BaseService.BASE_SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/ice/";
			BaseService.doGet("v2/item", new BaseVollyListener() {
				@Override
				public void onResponse(String result) {
				}

				@Override
				public void onErrorResponse(VolleyError err) {
					failed[0] = true;
				}
			});
			waitFor(() -> failed[0]);
		}
	}
}
