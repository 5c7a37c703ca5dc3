package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import com.yahoo.mobile.client.share.search.interfaces.ILocalPreviewer;

/**
 * Previewer of local results handed to the search library. The library calls none of its members.
 */
public class LocalPreviewer implements ILocalPreviewer {
}
