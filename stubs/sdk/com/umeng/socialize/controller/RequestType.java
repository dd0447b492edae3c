/* Stand-in for the Umeng share SDK (com.umeng.socialize): a plain local replacement with only the members this app calls; no network. */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
