package app.tree;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiveBundle {

    private final StringPool pool;

    private final List<SymbolTable> tables = new ArrayList<SymbolTable>();

    private File dir;

    public ArchiveBundle() {
        this.pool = new StringPool();
    }

    private ArchiveBundle(File file) throws IOException, ArchiveException {
        this.dir = file;
        File stringSheetDir = new File(new File(dir, names[5]), names[2]);
        this.pool = new StringPool(stringSheetDir);
        File symbolTableDir = new File(dir, names[5]);
        writeSections(symbolTableDir);
    }

    private void writeSections(File symbolTableDir) throws IOException,
            ArchiveException {
        File indexFile = new File(symbolTableDir, names[8]);
        Map<String, NodeMatcher> handlers = new HashMap<String, NodeMatcher>();
        handlers.put(names[3], new XmlHandler(this));
        try {
            DocumentLoader.loadFileWith(indexFile, handlers);
        } catch (LocalizedException e) {
            throw new ArchiveException(e.getMessage());
        }
        File symbolFilesDir = new File(symbolTableDir, names[0]);
        for (int i = 0; i < tables.size(); i++) {
            SymbolTable table = tables.get(i);
            File symbolFile = new File(symbolFilesDir, names[4] + (i + 1)
                + names[7]);
            table.load(symbolFile);
        }
    }

    private static final String[] names;
// Decodes the class's string constants from two encoded parts.
static {
String[] parts = { "", "" };
char[] firstShifts = { '\n', '\u0004' };
int[] keys = { 71, 4 };
String[] buf = new String[9];
Arrays.fill(buf, "");
int bufIdx = 0;
int i, j, len, shift;
char[] cs;
for (int part = 0; part < parts.length; part++) {
   String encoded = parts[part];
   for (i = 0, len = encoded.length(), shift=firstShifts[part]; len > 0; i++) {
      cs = encoded.substring(i, i + shift).toCharArray();
      for (j = 0; j < cs.length; j++) {
          cs[j] = (char) (cs[j] ^ keys[part] ^
              ((j % 7 == 0) ? 111 :
               (j % 7 == 1) ? 65 :
               (j % 7 == 2) ? 114 :
               (j % 7 == 3) ? 91 :
               (j % 7 == 4) ? 4 :
               (j % 7 == 5) ? 84 :
               81));
      }
      buf[bufIdx++] = new String(cs).intern();
      if ((i += shift) >= len) break;
      shift = encoded.charAt(i);
   }
}
names = buf;
}

    /**
     * Open a file as a bundle.
     *
     * @param filename the file to open.
     * @return the opened bundle, or null if the file name lacks the bundle extension.
     * @throws IOException if there is an error reading the file.
     * @throws ArchiveException if there is an error parsing the file.
     */
    public static ArchiveBundle open(String filename) throws IOException,
            ArchiveException {
        if (!filename.endsWith(names[1]))
            return null;
        File tempDir = Files.createTempDirectory(null).toFile();
        tempDir.deleteOnExit();
        try {
            unzip(tempDir, filename);
            return new ArchiveBundle(tempDir);
        } finally {
            deleteRecursive(tempDir);
        }
    }

    /** Delete a directory and all its contents. */
    private static void deleteRecursive(File fileOrDir) {
        if (fileOrDir == null)
            return;
        File[] content = fileOrDir.listFiles();
        if (content != null) {
            for (File sub : content) {
                deleteRecursive(sub);
            }
        }
        fileOrDir.delete();
    }

    public static ArchiveBundle openFile(File file) throws IOException,
            ArchiveException {
        return open(file.getAbsolutePath());
    }

    /**
     * Save the bundle.
     *
     * @param file the file to save as.
     * @throws IOException if there is an error writing the file.
     */
    public void save(File file) throws IOException {
        String dirParent = file.getParent();
        try {
            String dirName = file.getName();
            if (dirName.endsWith(names[6])) {
                dirName = dirName.substring(0, dirName.length()
                    - names[1].length());
            } else {
                file = new File(dirParent, dirName + names[1]);
            }
            dir = new File(dirParent, dirName);
            dir.deleteOnExit();

            dir.mkdirs();
            CountFile.write(dir, tables.size());
            MetaWriter.write(dir);
            ListWriter.write(dir, tables);
            SiteExporter.export(dir, this);
            zip(dir, file);
        } finally {
            deleteRecursive(dir);
        }
    }

    /**
     * Private method to handle unzipping of the zip file.  Reads the ZipInputStream
     * in buffered chunks.
     *
     * @param dir directory to store contents.  Assumes unzipping to a directory.
     * @param filename path of the archive to extract.
     * @throws IOException if there is an error reading the archive or writing its contents.
     */
    private static void unzip(File dir, String filename) throws IOException {
        byte[] buffer = new byte[16768];
        File bundle = new File(filename);
        //create an input stream reader on the zipped archive
        FileInputStream fis = new FileInputStream(bundle);
        BufferedInputStream bis = new BufferedInputStream(fis);
        ZipInputStream zis = new ZipInputStream(bis);
        try {
            ZipEntry ze = zis.getNextEntry();
            //extract each entry in the stream
            while (ze != null) {
                String fileName = ze.getName();
                //reject entries that would land outside the target directory
                if (!new File(dir, fileName).getCanonicalPath()
                        .startsWith(dir.getCanonicalPath() + File.separator))
                    throw new IOException("Zip entry outside target directory: " + fileName);
                //create the parent folders of entries stored in subdirectories
                int lastFolder = fileName.lastIndexOf('/');
                if (lastFolder > 0) {
                    String folders = fileName.substring(0,lastFolder);
                    File dirRecurse = new File(dir, folders);
                    dirRecurse.mkdirs();
                }
                File newFile = new File(dir, ze.getName());
                FileOutputStream fos = new FileOutputStream(newFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                int len;
                while ((len = zis.read(buffer)) >= 0) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();
                ze = zis.getNextEntry();
            }
        } finally {
            try {
                zis.close();
                bis.close();
                fis.close();
            } catch (Exception e) {
                //left blank
            }
        }
    }

    /**
     * Zip a directory into an archive.
     *
     * @param dir the directory to zip.
     * @param file the file to store the zip.
     * @throws IOException if there is an error writing the archive.
     */
    private void zip(File dir, File file) throws IOException {
        FileOutputStream fileStream = new FileOutputStream(file);
        BufferedOutputStream bufferStream = new BufferedOutputStream(
            fileStream);
        ZipOutputStream zipStream = new ZipOutputStream(bufferStream);
        addToZip(zipStream, dir, null);
        zipStream.flush();
        zipStream.close();
    }

    /**
     * Private helper method to assist with zipping up the zip file.  Adds all files in
     * a bundle to the output zip file.
     * 
     * @param zos zip output stream
     * @param file directory whose contents are added.
     * @param parent entry path prefix for the contents, or null at the top level.
     * @throws IOException if there is a problem reading the file.
     */
    private static void addToZip(ZipOutputStream zos, File file, String parent)
            throws IOException {
        byte[] buffer = new byte[16768];
        File[] content = file.listFiles();
        if (content == null)
            return;
        for (File sub : content) {
            String path;
            if (parent == null)
                path = sub.getName();
            else
                path = parent + '/' + sub.getName();
            if (sub.isDirectory())
                addToZip(zos, sub, path);
            else {
                FileInputStream zipStream = new FileInputStream(sub);
                BufferedInputStream bufferStream = new BufferedInputStream(
                    zipStream);
                zos.putNextEntry(new ZipEntry(path));
                int len;
                while ((len = bufferStream.read(buffer)) >= 0)
                    zos.write(buffer, 0, len);
                bufferStream.close();
                zos.closeEntry();
            }
        }
    }

    public StringPool getPool() {
        return pool;
    }

    public List<SymbolTable> getTables() {
        return tables;
    }

};
