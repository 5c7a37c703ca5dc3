/*
 * Loads the partner id and preload partner as futures on the shared queue executor, starting as
 * soon as the store is constructed. Both futures read their tag from one XML-reading supplier and
 * fall back to a preference when the tag is missing. Getters block on a future until it delivers a
 * value, then serve it from a volatile cache. A preference fallback or setPartnerId queues a
 * rewrite of the file with both current values, and a lock makes these writes take turns. File
 * reads and writes assert they are off the main thread.
 */
package com.evririo.lockscreen.devoptions;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.util.Xml;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.partner.lifecycle.ApplicationInitCallback;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the partner id and the preload partner. Values are read from "data2.xml" in the app's files
 * directory; a value missing there is taken from preferences and the file is written again.
 */
public class PartnerIdStore implements ApplicationInitCallback {
    private static final String TAG = PartnerIdStore.class.getSimpleName();
    /**
     * Loads and saves are both submitted to this executor.
     */
    private static final ExecutorService executor = ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
    /**
     * Only getName() is used with the Context file calls, which place the file in the app's
     * private files directory.
     */
    private static final File xmlFile = new File("data2.xml");

    private final Future<String> partnerIdFuture;
    private final Future<String> preloadPartnerFuture;
    private final Preference2<String> partnerIdStore;
    private final Context context;

    /**
     * Null means no value is cached yet; volatile makes a value cached on one thread visible to
     * the others.
     */
    private volatile String partnerIdCache = null;
    private volatile String preloadPartnerCache = null;
    /**
     * Writes take turns on it; each reads the values when its turn comes, so a save asked for while
     * another runs still writes the newest values.
     */
    private final Object saving = new Object();

    /**
     * Returns only the requested tags. A missing file gives an empty map, and a parse error is
     * logged and returns whatever was collected before it.
     */
    private static Map<String, String> readFromXmlFile(Context ctx,
            List<String> xmlTags,
            File file) {
        Assertions.assertNotMainThread();
        Trace start = Trace.getNull();
        if (!ctx.getFileStreamPath(file.getName()).exists()) {
            return Collections.emptyMap();
        }
        final Map<String, String> result = new HashMap<>(xmlTags.size());
        FileInputStream inputStream;
        InputStreamReader inputStreamReader;
        {
            final ContextWrapper contextWrapper = new ContextWrapper(ctx);
            inputStream = null;
            inputStreamReader = null;
            try {
                String name = file.getName();
                inputStream = contextWrapper.openFileInput(name);
                inputStreamReader = new InputStreamReader(inputStream);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(inputStreamReader);
                int eventType = xmlPullParser.getEventType();
                // Every parser event counts toward the cap of 1,000. In a file with more events,
                // reading stops there and keeps only the tags already found.
                for (int i = 0; eventType != XmlPullParser.END_DOCUMENT && i < 1_000; eventType =
                                                                                              xmlPullParser.next(), i++) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = xmlPullParser.getName();
                        // nextText consumes the element's text. If a tag repeats, the later value
                        // overwrites the earlier one in the map.
                        if (xmlTags.contains(tagName)) {
                            String value = xmlPullParser.nextText();
                            result.put(tagName, value);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.info(TAG, "readFromXmlFile", e);
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
            start.done();
        }
        return result;
    }

    /**
     * Writes each entry as an XML element named by its key, with the value as its text.
     */
    private static boolean writeToXmlFile(Context ctx, Map<String, String> xmlTags) {
        Assertions.assertNotMainThread();
        Trace start = Trace.getNull();
        // An empty map writes nothing and reports false.
        if (xmlTags.isEmpty()) {
            return false;
        }
        StringWriter stringWriter = new StringWriter();
        if (xmlFile.exists()) {
            xmlFile.delete();
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing content. The XML is built in a StringWriter and
            // its bytes reach the file only in the finally block, after endDocument.
            out = ctx.openFileOutput(xmlFile.getName(), Context.MODE_PRIVATE);
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            for (Map.Entry<String, String> entry : xmlTags.entrySet()) {
                String xmlTag = entry.getKey();
                String id = entry.getValue();
                xmlSerializer.startTag(null, xmlTag);
                xmlSerializer.text(id);
                xmlSerializer.endTag(null, xmlTag);
            }
        } catch (Exception e) {
            Logger.info(TAG, "writeToXmlFile", e);
            return false;
        } finally {
            try {
                if (xmlSerializer != null) {
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                }
                if (out != null) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android and so
                    // matches the declared document encoding.
                    out.write(stringWriter.toString().getBytes());
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
            }
            start.done();
        }
        return true;
    }

    PartnerIdStore(Application application) {
        context = application;
        // Both fetches below share this one supplier, so they read the same map.
        final MemoizingSupplier<Map<String, String>> partnerIdsSupplier = MemoizingSupplier.of(
                new Supplier<Map<String, String>>() {
                    public Map<String, String> get() {
                        return readFromXmlFile(application,
                                Arrays.asList("partnerId", "preloadPartner"),
                                xmlFile);
                    }
                });

        final Preferences preferences = application.getComponentProvider();

        partnerIdStore = preferences.stringPreferences.partnerIdPreference;
        partnerIdFuture =
                fetchAsync("partnerId", partnerIdsSupplier, partnerIdStore);
        preloadPartnerFuture = fetchAsync("preloadPartner",
                partnerIdsSupplier,

                preferences.stringPreferences.preloadPartnerPreference);
    }

    /**
     * A value found in the file wins. When it is missing, a rewrite is queued and the preference
     * value is returned. For example, if the file holds partnerId but no preloadPartner,
     * preloadPartner comes from its preference and the file is rewritten with both.
     */
    private Future<String> fetchAsync(final String xmlTag,
            final Supplier<Map<String, String>> fileSupplier, final Supplier<String> fallbackSupplier) {
        return executor.submit(new Callable<String>() {
            public String call() {
                String value =  fileSupplier.get().get(xmlTag);
                String source="file";
                if (value == null) {
                    source="non-file";
                    saveAsync();
                    value = fallbackSupplier.get();
                }
                Logger.debugFormat(TAG, "getAsync: xmlTag=%s value=[%s] source=%s", xmlTag, value, source);
                return value;
            }
        });
    }

    /**
     * The first call blocks until the load finishes. A failed future rethrows on every get(), so
     * each call returns "error" and nothing is cached. A null value leaves the cache empty, so
     * later calls query the future again.
     */
    public String getPartnerId() {
        Trace done = Trace.getNull();
        String result = partnerIdCache;
        if (result == null) {
            try {
                result = partnerIdFuture.get();
                partnerIdCache = result;
            } catch (Exception e) {
                Logger.warn(TAG, "getPartnerId", e);
                return "error";
            }
        }
        done.done();
        return result;
    }

    public String getPreloadPartner() {
        Trace done = Trace.getNull();
        String result = preloadPartnerCache;
        if (result == null) {
            try {
                result = preloadPartnerFuture.get();
                preloadPartnerCache = result;
            } catch (Exception e) {
                Logger.warn(TAG, "getPreloadPartner", e);
                return "error";
            }
        }
        done.done();
        return result;
    }

    /**
     * The cache is updated before the save is queued, so the rewrite writes the new id even if the
     * original load has not finished. The preference keeps the id as well.
     */
    public void setPartnerId(String partnerId) {
        partnerIdCache = partnerId;
        partnerIdStore.set(partnerId);
        saveAsync();
    }

    private void saveAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (saving) {
                    writeToXmlFile(context,
                            ImmutableMap.of("partnerId", getPartnerId(), "preloadPartner", getPreloadPartner()));
                }
            }
        });
    }

    @Override
    public void onApplicationInit(@NonNull Application application) {/*NOP. see constructor*/}
}
