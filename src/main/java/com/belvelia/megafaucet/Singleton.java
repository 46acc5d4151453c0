/*
 * Keeps the app's shared user state (account fields, coin and click strings, referral list, a flag
 * and a MainActivity reference) in one lazily created instance. It is persisted with Java
 * serialization to MegaFaucet/save.fau under filesDir. filesDir must be set before loadFile,
 * saveFile or removeFile: the first two otherwise throw from getAbsolutePath, and removeFile just
 * swallows the error. loadFile swaps in the stored instance, so references taken earlier from
 * getInstance go stale.
 */
package com.belvelia.megafaucet;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Singleton implements Serializable {
    private static Singleton salvataggio = null;
    String id;
    String mail;
    String password;
    String wallet;
    String parent;
    String coin;
    String cliks;
    /**
     * Raw list whose elements are Referral objects; countRef replies append to it.
     */
    ArrayList referrals = new ArrayList<Referral>();
    boolean canTake = false;

    /**
     * Live activity reference; saveFile sets it to null before every write, so it must be assigned
     * again after a save.
     */
    MainActivity mA;

    // cartella privata dell'app (getFilesDir()), data dalle activity prima di leggere o salvare
    static File filesDir;

    private Singleton(){

    }

    public static Singleton getInstance(){
        // Created on first call, with no synchronization.
        if(salvataggio == null)
            salvataggio = new Singleton();
        return salvataggio;
    }

    public static boolean loadFile(){

        boolean ret = false;

        FileInputStream fin = null;

        ObjectInputStream ois;

        String root = filesDir.getAbsolutePath();
        File myDir = new File(root + "/MegaFaucet");
        String fname = "save.fau";
        File file = new File(myDir, fname);

        try {
            fin = new FileInputStream(file);
            // Only Singleton, Referral, ArrayList and String may be resolved from the stream; any
            // other class name fails the read with InvalidClassException, so loadFile returns
            // false and keeps the current instance.
            ois = new ObjectInputStream(fin) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals(Singleton.class.getName())
                            && !name.equals(Referral.class.getName())
                            && !name.equals(ArrayList.class.getName())
                            && !name.equals(String.class.getName()))
                        throw new InvalidClassException(name, "Unexpected class in save file");
                    return super.resolveClass(desc);
                }
            };

            // ret becomes true only after a full read; a missing file raises
            // FileNotFoundException, which is caught as an IOException.
            salvataggio = (Singleton) ois.readObject();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try { if (fin != null) fin.close(); } catch (IOException e) { }
        }
        return ret;
    }

    public static boolean saveFile(){



        boolean ret = false;

        // Cleared so the activity object is not written into the stream.
        getInstance().mA = null;

        FileOutputStream fout = null;
        ObjectOutputStream oos;

        String root = filesDir.getAbsolutePath();
        File myDir = new File(root + "/MegaFaucet");
        myDir.mkdirs();
        String fname = "save.fau";
        File file = new File (myDir, fname);
        File tmp = new File (myDir, fname + ".tmp");

        try {

            Log.d("SINGLETON", "Provo a salvare...");

            // Writes to a temp file and renames it over save.fau only after both streams are
            // closed, so a failed write leaves the previous save in place; the return value is the
            // rename result.
            fout = new FileOutputStream(tmp);
            oos = new ObjectOutputStream(fout);

            oos.writeObject(salvataggio);

            Log.d("SINGLETON", "Salvataggio ok!");

            oos.close();
            fout.close();

            ret = tmp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();

            Log.d("SINGLETON", "Errore di salvataggio" + e.getMessage());
        } finally {
            try { if (fout != null) fout.close(); } catch (IOException e) { }
        }
        return ret;
    }

    public static void removeFile(){
        try {
            String root = filesDir.getAbsolutePath();
            File myDir = new File(root + "/MegaFaucet");
            String fname = "save.fau";
            File file = new File (myDir, fname);
            // Only the file is deleted; the in-memory instance is left as it is.
            if (file.exists ()) file.delete ();
        }catch (Exception e){

        }
    }
}
