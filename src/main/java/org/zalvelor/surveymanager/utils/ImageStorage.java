/*
 * Saves bitmaps into one app-private folder obtained through Context.getDir with the subfolder
 * name below, re-encodes existing images there as WEBP, looks files up by name, and empties a
 * temporary pictures folder on external storage. All static methods use the Context stored by the
 * constructor, so an ImageStorage must be constructed before any of them runs; only the two delete
 * methods check for a missing Context. Failures are printed and reported as a null return rather
 * than thrown.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageStorage {
    /**
     * Shared by every static method; each constructor call replaces it, so the most recently
     * passed Context is the one used.
     */
    private static Context context;

    /**
     * getDir creates this folder when it does not exist yet, so the save methods never need to
     * create it themselves.
     */
    static String subfolder="profile";
    public ImageStorage(Context context){
        ImageStorage.context =context;
    }

    /**
     * Writes the bitmap as imageName.png, replacing any file of that name, and returns "success",
     * or null when opening or writing throws. PNG is lossless, so Bitmap.compress ignores the
     * quality of 90.
     */
    public static String saveToPictures(Bitmap bitmap,String imageName) {
        String result=null;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
        File mypath=new File(directory,""+imageName+".png");

        FileOutputStream fos ;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            result="success";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Same steps as saveToPictures but lossy WEBP at quality 50 with a .webp extension, so a name
     * such as "q3" becomes q3.webp in the folder.
     */
    public static String saveFormPictures(Bitmap bitmap,String imageName){
        String result=null;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
        File mypath=new File(directory,""+imageName+".webp");

        FileOutputStream fos ;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.WEBP, 50, fos);
            fos.flush();
            fos.close();
            result="success";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a File for the name inside the folder without checking that the file itself exists,
     * so callers must test exists(). Returns null only when the folder is missing or the lookup
     * throws. The name is used as given, so it must carry its own extension.
     */
    public static File getImage(String imagename) {
        File mediaImage = null;
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
            if (!directory.exists())
                return null;
            mediaImage = new File(directory.getPath() + "/" + imagename);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mediaImage;
    }

    public  static boolean checkifImageExists(String imagename)
    {
        // The leading slash doubles the separator, which File normalises, so this resolves to
        // folder/imagename.png.
        File mypath=getImage("/"+imagename+".png");
        // A missing file makes decodeFile return null, so this null check only covers the folder
        // itself.
        if(mypath==null)
            return false;
        Bitmap b = null;
        String path = mypath.getAbsolutePath();
        if (path != null) {
            b = BitmapFactory.decodeFile(path);
        }
        // True only when the file decodes into a Bitmap; a file that exists but is not a readable
        // image counts as missing.
        return b != null && !b.equals("");
    }

    /**
     * Creates the folder if needed, as getDir does, and returns its path.
     */
    public static String getDirectoryPath() {
        ContextWrapper cw = new ContextWrapper(context);
        return cw.getDir(subfolder, Context.MODE_PRIVATE).getPath();

    }

    /**
     * Re-encodes the file stored under the exact name as name.webp at quality 50 in the same
     * folder, deletes the source and returns the new path. Returns null when the source is
     * missing, cannot be decoded or cannot be written. A name that already ends in .webp, such as
     * "a.webp", produces "a.webp.webp".
     */
    public static String saveFormPicturesFromDownloads(String name){
        String returnName=null;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
        File selectedOutputPath=new File(directory,""+name+".webp");
        File file=getImage(name);
        FileOutputStream fos ;
        if(file!=null) {
            try {
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null)
                        return null;
                    fos = new FileOutputStream(selectedOutputPath);
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 50, fos);
                    fos.flush();
                    fos.close();
                    returnName = selectedOutputPath.getPath();
                    // The source is deleted only after the copy is flushed and closed, so a failed
                    // write leaves the original in place.
                    file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnName;
    }

    /**
     * The name must include its extension; nothing happens when the file is absent.
     */
    public static void deleteImage(String imageName) {
        if(context==null)
            return;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
        File mypath=new File(directory,""+imageName);
        if(mypath.exists())
            mypath.delete();
    }

    /**
     * Takes the source as an absolute path anywhere, for example a camera capture, and the target
     * as a file name inside the folder. It writes a quality-50 WEBP copy, deletes the source and
     * returns the target's absolute path, or null when an argument is null, the source is missing
     * or encoding fails.
     */
    static String copyImage(String fromLocation, String toLocation) {
        if(fromLocation==null || toLocation==null)
            return null;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
        File cameraImage=new File(fromLocation);
        File mediaImage=new File(directory,""+toLocation);
        if(cameraImage.exists())
        {
            FileOutputStream fos ;
            try {
                // decodeFile returns null for an unreadable image, and the method then returns
                // null before writing anything, without deleting the source.
                Bitmap bitmap = BitmapFactory.decodeFile(fromLocation);
                if (bitmap == null)
                    return null;
                fos = new FileOutputStream(mediaImage);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.WEBP, 50, fos);
                fos.flush();
                fos.close();
                // Deleting only after the copy is written keeps the source if any earlier step
                // throws.
                cameraImage.delete();
                return mediaImage.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns early when no Context is stored, when getExternalFilesDir gives null because
     * external storage is unavailable, or when the SurveyManTempPictures folder is absent.
     * File.delete removes files and empty subfolders but not subfolders that still hold files.
     */
    static void deleteTempPicturesCache() {
        if(context==null)
            return;
        File storageDir=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(storageDir==null)
            return;
        final String directory = String.format("%s%s%s", storageDir.getAbsolutePath(), File.separator, "SurveyManTempPictures");
        File tempPictures = new File(directory);
        if (!tempPictures.exists() || !tempPictures.isDirectory())
            return;
        String[] names=tempPictures.list();
        for (String name : names) {
            File file = new File(tempPictures, name);
            if(file.exists()) {
                file.delete();
            }
        }

    }
}
