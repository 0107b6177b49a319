package com.google.android.gms.common.api;

/** Stand-in for an API token that the API client builder is given. */
public class Api {
}
