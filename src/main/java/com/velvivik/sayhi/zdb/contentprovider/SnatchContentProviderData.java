package com.velvivik.sayhi.zdb.contentprovider;

import android.net.Uri;

import com.velvivik.sayhi.constant.AppConstant;

public class SnatchContentProviderData {

    /**
     * This authority is shared by the provider's matcher and every content URI built from baseUri.
     */
    public static final String appAuthority = AppConstant.getAuthority();
    public static final Uri baseUri = Uri.parse("content://" + appAuthority);
}
