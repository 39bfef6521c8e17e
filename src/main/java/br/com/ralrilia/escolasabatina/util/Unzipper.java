package br.com.ralrilia.escolasabatina.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    String mZipFile;
    String mLocation;

    /**
     * The target folder is the zip path with every ".zip" replaced by "/": /a/b.zip extracts into
     * /a/b/. The folder is created here.
     */
    public Unzipper(String zipFile) {
        mZipFile = zipFile;
        mLocation = zipFile.replace(".zip","/");
        checkDir("");
    }

    /**
     * True once every entry is extracted; false when the archive cannot be read or written out.
     */
    public boolean unzip() {
        try (FileInputStream fin = new FileInputStream(mZipFile);
             ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            // The trailing separator keeps a sibling such as /a/b2 from passing the prefix test
            // for /a/b.
            String targetRoot = new File(mLocation).getCanonicalPath() + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    checkDir(ze.getName());
                } else {
                    // Skip entries that would be written outside the target directory
                    if (!new File(mLocation + ze.getName()).getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    // An archive need not list a file's folders as entries of their own.
                    new File(mLocation + ze.getName()).getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(mLocation + ze.getName())) {
                        byte[] buffer = new byte[4096];
                        int count;
                        // read returns -1 at the end of the current entry, not the archive.
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }

                    zin.closeEntry();
                }
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void checkDir(String directoryCheck) {
        File directory = new File(mLocation + directoryCheck);
        // mkdirs also creates any missing parent folders.
        if(!directory.isDirectory()) directory.mkdirs();
    }
}
