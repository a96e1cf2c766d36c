package com.auxdiodemo.eventbus;

/**
 * Events posted on the EventBus.
 */
public class CustomEvent {

	/**
	 * The device's rooms changed: msg says how, obj holds the rooms.
	 */
	public class device_change {
		private String msg;
		private Object obj;

		public device_change(String msg, Object obj) {
			this.msg = msg;
			this.obj = obj;
		}

		public String getMsg() {
			return msg;
		}

		public Object getObject() {
			return obj;
		}
	}
}
