package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import com.yahoo.mobile.client.share.search.interfaces.IShare;

/**
 * Share service handed to the search library. The library calls none of its members.
 */
public class ShareProvider implements IShare {
}
