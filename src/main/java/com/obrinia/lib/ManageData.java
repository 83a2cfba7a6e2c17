/*
 * Stores app data in three places: one private internal file holding a single string, the default
 * shared preferences for string and boolean keys, and a Details.json file under a folder path the
 * caller supplies. saveData, readFile and InitData all use the same file name, so readFile returns
 * whatever saveData last wrote. When readFile cannot open the file, it recreates it through
 * InitData. The preference and JSON methods work independently of the internal file.
 */
package com.obrinia.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

public class ManageData {

	/**
	 * Shared file name for saveData, readFile and InitData; MODE_PRIVATE replaces the whole file
	 * on each write.
	 */
	private static  String FILENAME = "save_data";
	/**
	 * Written by InitData when readFile fails; saveData's parameter of the same name shadows this
	 * field and leaves it unchanged.
	 */
	private static  String DATASAVE = "";




	public static void  saveData(Context context, String DATASAVE) {
		FileOutputStream fos = null;
		
		try {
			// Only leading and trailing whitespace is dropped, so "  a b \n" is stored as "a b".
			DATASAVE = DATASAVE.trim();		
			fos = context.openFileOutput(FILENAME,Context.MODE_PRIVATE);
	    	fos.write(DATASAVE.getBytes());
	    	fos.flush();
	    	fos.close();
	    	
	    	 
	      } catch (Exception e) {
	         System.out.println("Uh oh, got an IOException error: " + e.getMessage());
	         
	         
	      } finally {
	         // The data is written again here, whether or not the first write succeeded.
	         try {
	        	 fos = context.openFileOutput(FILENAME,Context.MODE_PRIVATE);
		    	 fos.write(DATASAVE.getBytes());
		    	 fos.close();

	         } catch (Exception e) {
	            Log.d("debug", "finally IOException error trying to close the file: " + e.getMessage());
	         }
	      }
	   }
	


	
	public static String readFile(Context context) {

		String data = null;

		try {


			FileInputStream fIn = context.openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader rd = new BufferedReader( isr);
			StringBuffer response = new StringBuffer(); 
		    String line;
		    // readLine strips line breaks, so a file holding "a\nb" comes back as "ab".
		    while ((line = rd.readLine()) != null) {
		    		response.append(line);
		    }
		    // Closing the reader closes the file too.
		    rd.close();
		       
			Log.d("data","data ----  len" + response.length());
			data = response.toString();
		} catch(Exception e) {
			// On any failure, such as the file not existing yet, the file is recreated, but this
			// call still returns null.
			InitData(context);
		}
		return data;
	}
	private static void InitData(Context context){
		

		
		FileOutputStream fos = null;
		try {

	    	fos = context.openFileOutput(FILENAME,Context.MODE_PRIVATE);
	    	fos.write(DATASAVE.getBytes());
	    	fos.close();
	      } catch (Exception e) {
	         System.out.println("Uh oh, got an IOException error: " + e.getMessage());
	      } finally {
	         
	         try {
	        	 	    System.out.println("save  finally");
	         } catch (Exception e) {
	            System.out.println("finally IOException error trying to close the file: " + e.getMessage());
	         }
	      }
	}
	
	
	
	
	
	/**
	 * commit writes synchronously and replaces any earlier value stored under the same key.
	 */
	public static void savePre(Context context, String nameFile, String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(nameFile, value);
		editor.commit();
	}
	
	public static void savePreBoolean(Context context, String nameFile, boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(nameFile, value);
		editor.commit();
	}
	



	public static String retrievePre(Context context, String nameFile) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// A missing key gives an empty string here; retrievePreBoolean gives false instead.
		String value = preferences.getString(nameFile, "");
		return value;
	}
	
	public static boolean retrievePreBoolean(Context context, String nameFile) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean value = preferences.getBoolean(nameFile, false);
		return value;
	}
	

	


	/**
	 * Removes every key in the default preferences, not only those set through savePre or
	 * savePreBoolean.
	 */
	public static void clearALL(Context context) {

			SharedPreferences preferences = PreferenceManager
		                                                    .getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		
	}




	public static void createJSON(final String Folder, final String path_internal, final String data){



		try{

		     newFolderJson(Folder,path_internal);

			// path_internal is joined with no separator, so it must end with one: "/files/" and
			// "x" give "/files/x/Details.json".
			String path = path_internal +  Folder + "/Details.json" ;
			File filePath = new File(path);
			FileWriter file =  new FileWriter(filePath);
			file.write(data);

			file.flush();
			file.close();

		} catch(Exception ex){

			ex.printStackTrace();
		}

	}

	public static String readJsonFile(String filePath) throws IOException, JSONException {

		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(
				new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;

			// Each read returns up to 1024 chars, and only numRead of them are appended, so a
			// short final chunk adds nothing stale.
			while((numRead=reader.read(buf)) != -1){
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			}

		reader.close();
		return fileData.toString();
	}


	private static void newFolderJson(String Folder,String path_internal){

		try{


		// Errors here are ignored; if the folder is still missing, the FileWriter in createJSON
		// throws and that exception is printed there.
		File directWEGO= new File( path_internal +  Folder);
		if (!directWEGO.exists())
		{
			boolean res = directWEGO.mkdir();
			if (res) {
				File imagesFolder = new File(path_internal, Folder);
				imagesFolder.mkdirs();
				}
			}
		} catch (Exception i){

		}

	}



}
