// Stand-in for Facebook SDK 3's Response: the answer to a Request; this one carries nothing.
package com.facebook;

public class Response {

	Response() {
	}
}
