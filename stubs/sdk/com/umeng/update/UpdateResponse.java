/* Stand-in for the Umeng update SDK: a plain local replacement with only the members this app calls; no network. */
package com.umeng.update;

public class UpdateResponse {
}
