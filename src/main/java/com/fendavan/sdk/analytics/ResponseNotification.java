/*
 * Holds a loaded notification's content and the overlay whose id is used to show an in-app
 * message.
 */
package com.fendavan.sdk.analytics;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

public class ResponseNotification extends BaseResponse {

	public NotificationData data;

	public static class NotificationData extends BaseObject {
		public String content;
		public BaseObject overlay;
	}

}
