/*
 * Prepares a cache directory for an unpacked EPUB and builds the path to its advanced NCX table of
 * contents, which it passes to AdvanceNcxDbHandler.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.activity.advance.AdvanceNcxDbHandler;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.vo.EPub;

import java.io.File;

public class AdvExtractEpub {


    private File cacheDirectory;
    private boolean fileflag = false;

    Context context;

    /**
     * Creates the directory and any missing parents when the path does not exist; fileflag becomes
     * true only when the path already exists as a directory.
     */
    public AdvExtractEpub(String opePbsFileDir, Context context) {
        cacheDirectory = new File(opePbsFileDir);
        this.context = context;
        if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {

            fileflag = true;
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "*****All ready UnZiped******");

        } else {
            cacheDirectory.mkdirs();

        }

    }

    /**
     * Any exception raised while building the handler is printed and swallowed.
     */
    private AdvNavMap parseAdavnceTOCNCX(String advNcxPath) {
        try {
            if (advNcxPath != null) {

                AdvanceNcxDbHandler advParser = new AdvanceNcxDbHandler(advNcxPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void parseBook(String key, EPub epub) {

        File file = new File(key);
        // Requires at least one root file. For key "/cache/book1", root folder "OEBPS" and NCX
        // name "toc.ncx" on a '/' system this gives "/cache/book1/OEBPS/toc.ncx"; with no NCX
        // name, null is passed instead.
        String prefixPath = file.getAbsolutePath() + File.separatorChar + epub.getRootFiles().get(0).getRootFolderPath() + File.separatorChar;

        String advanceToc = epub.getContent().getManifest().getAdvanceTocNCXFileName();
        parseAdavnceTOCNCX(advanceToc == null ? null : prefixPath + advanceToc);

    }

}
