package com.cynetor.vncoredata.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Interface to persistent storage. This enables us to permanently store data
 * between application runtimes. This is how the library stores the following:
 *
 * Environment Information (json)
 * Venue List (json)
 * Persona List (json)
 * UI Configuration (json)
 *
 * Usage is done by calling setData or getData with the DataType you're trying
 * to write to and the DataType you're trying to read from. The data passed in
 * has to be an object format that is either Java native or inherits Serializable.
 *
 * Setting data is done asynchronously, so there is no guarantee that the data
 * you try to read right after writing being set will be set properly. If you need
 * to read it right after, you may also want to store a copy on the heap
 * and do reads afterwards.
 */
public class Storage
{
	/**
	 * Enumerator that represents the kind of data that could be stored away.
	 * If you're looking to support more data types, you'll probably want to
	 * add a new DataType enumerator and add it to the appropriate get/set methods
	 * required.
	 */
	public enum DataType
	{
		/**
		 * Environment List.
		 */
		ENVIRONMENTS_LIST,
		/**
		 * Currently set Environment.
		 */
		ENVIRONMENT,
		/**
		 * List of Venues.
		 */
		VENUES,
		/**
		 * List of Personas.
		 */
		PERSONAS,
		/**
		 * Returns user's Oauth Token.
		 */
		USER_OAUTH_TOKEN,
		/**
		 * Returns user's Oauth Token Secret.
		 */
		USER_OAUTH_TOKEN_SECRET,
		/**
		 * User's UUID.
		 */
		USER_UUID,
		/**
		 * External secret id.
		 */
		EXTERNAL_SECRET_ID,
		/**
		 * User's Credit Card.
		 */
		USER_CREDIT_CARD,
		/**
		 * User's profile info.
		 */
		USER_PROFILE_INFO,
		/**
		 * User's external token.
		 */
		USER_EXTERNAL_TOKEN,
		/**
		 * Meridian Maps data.
		 */
		MERIDIAN_MAPS,
		/**
		 * Stores the current UI Config.
		 */
		UI_CONFIG,
		/**
		 * List of game events.
		 */
		GAME_EVENTS,
		/**
		 * List of tickets.
		 */
		TICKETS,
		/**
		 * List of orders for those tickets.
		 */
		TICKETS_ORDERS,
		/**
		 * List of parking lots.
		 */
		PARKING_LOTS,
		/**
		 * List of orders for orderables.
		 */
		ORDERS,
		/**
		 * Retrieve loyalty user information.
		 */
		LOYALTY_DATA,
		/**
		 * Retrieve loyalty points.
		 */
		LOYALTY_POINTS,
		/**
		 * Loyalty activities list.
		 */
		LOYALTY_ACTIVITIES_LIST,
		/**
		 * Magic Money List
		 * */
		MAGIC_MONEY,
		/**
		 * LiveSafe Tips List
		 * */
		LIVESAFE_TIPS,
        /**
         * Settings
         */
        SETTINGS
	}

	/**
	 * Meant to be implemented by whatever is asking for stored data.
	 * Currently only used for image subsystem though.
	 */
	public static class StorageResult
	{
		/**
		 * Called when an asynchronous read on an image has completed.
		 * Override to capture results and process the return image.
		 * @param image
		 */
		public void onBitmapLoaded(Bitmap image) { }
	}

	/**
	 * Single Instance for Storage.
	 */
	private static Storage instance = null;

	/**
	 * Base android context.
	 */
	private Application context;

	/**
	 * Storage Name for the physical location of data.
	 */
	private String storageName;

	/**
	 * AES Secret Key.
	 */
	private SecretKey key;

	/**
	 * Alias of the storage key.
	 */
	private static final String KEY_ALIAS = "vnstorage";

	/**
	 * AES key size.
	 */
	private static final int KEY_SIZE = 256;

	/**
	 * AES Mode Used.
	 */
	private static final String AES_MODE = "AES/CBC/PKCS7Padding";

	/**
	 * RSA Mode Used.
	 */
	private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

	/**
	 * Android Key Store.
	 */
	private static final String AndroidKeyStore = "AndroidKeyStore";

	/**
	 * Initialize the singleton. Call this as soon as possible after your
	 * application statup code is called (ex, in onCreate), but before
	 * you are asking for any data!
	 */
	public static void initInstance(Application context)
	{
		// Only the first call creates the instance. Later calls, even with another context, are
		// ignored.
		if (instance == null)
		{
			instance = new Storage(context);
		}
	}

	/**
	 * Get the instance for this Storage class.
	 */
	public static Storage getInstance()
	{
		// Returns null until initInstance has been called.
		return instance;
	}

	/**
	 * Create a storage using the default storage name.
	 */
	public Storage(Application context)
	{
		this.context = context;
		// A null key makes the first encrypted file access call initKey.
		key = null;
		this.storageName = "storage";
	}

	/**
	 * Get the container name for all the data associated with this app.
	 */
	public String getStorageName()
	{
		return storageName;
	}

	/**
	 * Set the storage name for where our data should be stored.
	 * @param value
	 */
	public void setStorageName(String value)
	{
		this.storageName = value;
	}

	/**
	 * Set a piece of data in the storage system. Works asynchronously
	 * so that data is stored away onto persistant storage.
	 *
	 * If data is NULL, the data in the datatype will be reset to NULL
	 * instead. For file based types, this will delete the file that is
	 * currently stored away.
	 *
	 * Note that you must set data with the proper datatype or else
	 * Storage may throw a ClassCastExeption.
	 *
	 * @param dataType The type of data to be set.
	 * @param data The corresponding object to set in the given dataType
	 */
	public void setData(Storage.DataType dataType, Object data)
	{
		WriteDataTask task = new WriteDataTask();
		// Since API 11, AsyncTask.execute uses one serial executor, so writes apply in call order.
		// A getData right after setData may still see the old value.
		task.execute(dataType, data);
	}

	/**
	 * Clear data of the given type from storage asynchronously.
	 *
	 * @param dataType
	 */
	public void clearData(Storage.DataType dataType)
	{
		WriteDataTask task = new WriteDataTask();
		task.execute(dataType, null);
	}

	/**
	 * Read the data for the given type synchronously off the disk. Returns
	 * the object which you are expected to cast to the appropriate type in
	 * most cases.
	 * @param dataType The kind of data you're trying to read. This type should
	 *                 match the data type you set previously.
	 * @return
	 */
	public Object getData(DataType dataType)
	{
		Object result = null;

		switch (dataType)
		{
			case ENVIRONMENTS_LIST: result = readData("environments_list.json"); break;
			case ENVIRONMENT: result = readData("environment_v2.cer"); break;
			case VENUES: result = readData("venues.json"); break;
			case PERSONAS: result = readData("personas.json"); break;
			// Token, secret, UUID and external ids live in Settings, not in encrypted files.
			case USER_OAUTH_TOKEN: result = Settings.getInstance().getUserToken(); break;
			case USER_OAUTH_TOKEN_SECRET: result = Settings.getInstance().getUserSecret(); break;
			case USER_UUID: result = Settings.getInstance().getUserUUID(); break;
			case EXTERNAL_SECRET_ID: result = Settings.getInstance().getExternalSecretId(); break;
			case USER_EXTERNAL_TOKEN: result = Settings.getInstance().getExternalUserToken(); break;
			case USER_CREDIT_CARD: result = readData("user_credit_card.json"); break;
			case USER_PROFILE_INFO: result = readData("user_profile_info.json"); break;
			case MERIDIAN_MAPS: result = readData("meridian_maps.json"); break;
			case UI_CONFIG: result = readData("ui_config.json"); break;
			case GAME_EVENTS: result = readData("game_events.json"); break;
            case TICKETS: result = readData("tickets.json"); break;
            case TICKETS_ORDERS: result = readData("tickets_orders.json"); break;
            case PARKING_LOTS: result = readData("parking_lots.json"); break;
            case ORDERS: result = readData("orders.json"); break;
            case LOYALTY_DATA: result = readData("loyalty_data.json"); break;
			case LOYALTY_POINTS: result = readData("loyalty_points.json"); break;
            case MAGIC_MONEY: result = readData("magic_money.json"); break;
            case LIVESAFE_TIPS: result = readData("livesafe_tips.json"); break;
            // SETTINGS is stored with writeUTF and must be read with readString, not readData.
            case SETTINGS: result = readString("settings.json"); break;
		}

		return result;
	}

	/**
	 * Clear any user specific data from this instance. This, in turn,
	 * also will assign all of the Settings related user data to NULL
	 * as well to make sure there's no confusion when Settings.getInstance
	 * is called for these fields.
	 */
	public void clearUserData()
	{
		// Each call queues its own task. Settings-backed types are nulled through Settings, and
		// file-backed types have their files deleted.
		setData(DataType.USER_UUID, null);
		setData(DataType.USER_OAUTH_TOKEN, null);
		setData(DataType.USER_OAUTH_TOKEN_SECRET, null);
		setData(DataType.EXTERNAL_SECRET_ID, null);
		setData(DataType.USER_EXTERNAL_TOKEN, null);
		setData(DataType.USER_CREDIT_CARD, null);
		setData(DataType.USER_PROFILE_INFO, null);
	}

	/**
	 * Load or create the AES key used to encrypt stored files. Depending on
	 * the API level the key lives in the key store or is kept in the shared
	 * preferences (wrapped by an RSA key store key where available).
	 */
	@SuppressLint("NewApi")
	private void initKey()
	{
		try {
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

				// Below API 18 the AndroidKeyStore provider is unavailable, so the AES key is kept
				// Base64-encoded in the default shared preferences under KEY_ALIAS.
				String keyB64 = PreferenceManager.getDefaultSharedPreferences(this.context).getString(KEY_ALIAS, null);
				if (keyB64 == null) {
					KeyGenerator generator;
					generator = KeyGenerator.getInstance("AES");
					generator.init(KEY_SIZE);
					this.key = generator.generateKey();

					// A new key cannot decrypt files written under an earlier key, so the storage
					// directory is wiped every time a key is generated.
					this.reset();

					keyB64 = Base64.encodeToString(this.key.getEncoded(), Base64.DEFAULT);
					PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(KEY_ALIAS, keyB64).commit();
				} else {
					byte[] keyBytes = Base64.decode(keyB64, Base64.DEFAULT);
					this.key = new SecretKeySpec(keyBytes, "AES");

				}
			} else {

				KeyStore ks = KeyStore.getInstance(AndroidKeyStore);
				ks.load(null);
				if (!ks.containsAlias(KEY_ALIAS)) {
					// A missing key store alias means any stored files or wrapped key belong to a
					// lost key, so the directory is cleared before generating one.
					this.reset();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
						// Block mode and padding must match AES_MODE, or the key store refuses to
						// init the cipher in openInputStream and openOutputStream.
						keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
								.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
								.setUserAuthenticationRequired(false)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
								.build());
						keyGenerator.generateKey();
					} else {
						// Before API 23 the key store cannot hold AES keys. An RSA pair valid for
						// 30 years is generated instead, and it wraps the AES key stored in
						// preferences.
						Calendar start = Calendar.getInstance();
						Calendar end = Calendar.getInstance();
						end.add(Calendar.YEAR, 30);
						KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.context)
								.setAlias(KEY_ALIAS)
								.setSubject(new X500Principal("CN=" + KEY_ALIAS))
								.setSerialNumber(BigInteger.TEN)
								.setStartDate(start.getTime())
								.setEndDate(end.getTime())
								.build();
						KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", AndroidKeyStore);
						kpg.initialize(spec);
						kpg.generateKeyPair();
					}
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// From API 23 the AES key always stays inside the key store and is fetched by
					// alias, including right after it is generated.
					this.key = (SecretKey) ks.getKey(KEY_ALIAS, null);
				} else {
					KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(KEY_ALIAS, null);

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);

					String enryptedKeyB64 = pref.getString(KEY_ALIAS, null);

					Cipher cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");

					if (enryptedKeyB64 != null) {
						cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
						CipherInputStream cipherInputStream = new CipherInputStream(
								new ByteArrayInputStream(Base64.decode(enryptedKeyB64, Base64.DEFAULT)), cipher);
						// The unwrapped length is not known in advance, so bytes are collected one
						// at a time and then copied into an array. A KEY_SIZE of 256 gives 32
						// bytes.
						ArrayList<Byte> values = new ArrayList<>();
						int nextByte;
						while ((nextByte = cipherInputStream.read()) != -1) {
							values.add((byte) nextByte);
						}

						byte[] bytes = new byte[values.size()];
						for (int i = 0; i < bytes.length; i++) {
							bytes[i] = values.get(i);
						}
						this.key = new SecretKeySpec(bytes, "AES");

					} else {
						KeyGenerator generator = KeyGenerator.getInstance("AES");
						generator.init(KEY_SIZE);
						this.key = generator.generateKey();

						// A fresh AES key here means earlier files are unreadable, so they are
						// cleared before the new key is wrapped and saved.
						this.reset();

						// Encrypt the key
						cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
						cipherOutputStream.write(this.key.getEncoded());
						// Closing the stream runs the final RSA step. Without it the output array
						// stays empty and an empty wrapped key would be stored.
						cipherOutputStream.close();

						byte[] vals = outputStream.toByteArray();
						enryptedKeyB64 = Base64.encodeToString(vals, Base64.DEFAULT);

						// commit() writes synchronously, so the wrapped key is persisted before
						// any file is encrypted with it.
						pref.edit().putString(KEY_ALIAS, enryptedKeyB64).commit();
					}
				}
			}
		} catch(Exception e) {
			// On any failure the key keeps its previous value, which is null on a first call.
			// Stream opening then fails and returns null, so reads give null and writes are
			// dropped.
			e.printStackTrace();
		}
	}

    /**
     * Write the string to the given filename using serialization.
     * Wrapper on top of this to simplify operations like reading
     * and writing both images and data. Since this will be an
     * asyncronous operation, only intended to be called from the
     * WriteDataTask.
     *
     * @param fileName
     * @param data
     */
    private void writeString(String fileName, String data)
    {
        // A null value deletes the file instead of writing an empty one.
        if (data == null) { this.remove(fileName); }
        else
        {
            OutputStream os = this.openOutputStream(fileName);
            if (os != null)
            {
                ObjectOutputStream oos = null;
                try
                {
                    oos = new ObjectOutputStream(os);
                    // writeUTF throws for strings whose modified UTF-8 form exceeds 65535 bytes.
                    // This is only logged, and the file has already been opened for writing.
                    oos.writeUTF(data);
                }
                catch (Exception ex) { CyneTorLog.i(this, "Write String exception:" + fileName); }
                finally
                {
                    try
                    {
                        // Closing the outer stream closes the cipher stream, which writes the
                        // final padded block. Without a close the file lacks its last block and
                        // fails to decrypt.
                        if (oos != null) { oos.close(); }
                        else { os.close(); }
                    }
                    catch (IOException ex) { ex.printStackTrace(); }
                }
            }
        }
    }

    /**
     * Read the string from the given filename using serialization.
     * Wrapper on top of this to simplify operations like reading
     * and writing both images and data.
     *
     * @param fileName
     * @return
     */
    private String readString(String fileName)
    {
        String result = null;

        InputStream is = this.openInputStream(fileName);
        if (is != null)
        {
            ObjectInputStream ois = null;
            try
            {
                ois = new ObjectInputStream(is);
                // The file must have been written by writeString. A file written with writeObject
                // fails here and yields null.
                result = ois.readUTF();
            }
            catch (Exception e)
            {
                CyneTorLog.i(this, "Read data exception:" + fileName);
                result = null;
            }
            finally
            {
                try
                {
                    // Closing the ObjectInputStream also closes the cipher and file streams. The
                    // raw stream is closed only when it was never wrapped.
                    if (ois != null) { ois.close(); }
                    else { is.close(); }
                }
                catch (IOException ex) { ex.printStackTrace(); }
            }
        }

        return result;
    }

	/**
	 * Write the object to the given filename using serialization.
	 * Wrapper on top of this to simplify operations like reading
	 * and writing both images and data. Since this will be an
	 * asyncronous operation, only intended to be called from the
	 * WriteDataTask.
	 *
	 * @param fileName
	 * @param data
	 */
	private void writeData(String fileName, Object data)
	{
		// A null value deletes the file, which is how clearData and clearUserData reset
		// file-backed types.
		if (data == null) { this.remove(fileName); }
		else
		{
			OutputStream os = this.openOutputStream(fileName);
			if (os != null)
			{
				ObjectOutputStream oos = null;
				try
				{
					oos = new ObjectOutputStream(os);
					oos.writeObject(data);
				}
				catch (Exception ex) { CyneTorLog.i(this, "Write data exception:" + fileName); }
				finally
				{
					try
					{
						if (oos != null) { oos.close(); }
						else { os.close(); }
					}
					catch (IOException ex) { ex.printStackTrace(); }
				}
			}
		}
	}

	/**
	 * Read the object from the given filename using serialization.
	 * Wrapper on top of this to simplify operations like reading
	 * and writing both images and data.
	 *
	 * @param fileName
	 * @return
	 */
	private Object readData(String fileName)
	{
		Object result = null;

		InputStream is = this.openInputStream(fileName);
		if (is != null)
		{
			ObjectInputStream ois = null;
			try
			{
				ois = new ObjectInputStream(is);
				// Missing, undecryptable or corrupt files all give null, so callers cannot tell
				// "never set" from "unreadable".
				result = ois.readObject();
			}
			catch (Exception e)
			{
				CyneTorLog.i(this, "Read data exception:" + fileName);
				result = null;
			}
			finally
			{
				try
				{
					if (ois != null) { ois.close(); }
					else { is.close(); }
				}
				catch (IOException ex) { ex.printStackTrace(); }
			}
		}

		return result;
	}

	/**
	 * Build a filename for the given image url out of the hash codes of
	 * the two halves of the url. This is not reversible; it only maps a
	 * url to a file name.
	 *
	 * @param url
	 * @return
	 */
	private String getFilenameForUrl(String url)
	{
		// The url is split at length / 2, and the two halves' hashCode values are concatenated.
		// For "abcd" that is "ab" → 3105 and "cd" → 3169, giving "31053169". A negative hash adds
		// a '-' to the name. A null url throws.
		int firstHalfLength = url.length() / 2;

		String localFilename = String.valueOf(url.substring(0, firstHalfLength).hashCode());
		return localFilename + String.valueOf(url.substring(firstHalfLength).hashCode());
	}

	/**
	 * Read the given image that you'd set previously using the givne
	 * url string as the key. Note that the load is asynchronous through
	 * the image read task which, naturally, passes all the work to the
	 * StorageResult provided.
	 *
	 * @param url
	 * @param storageResult
	 */
	public void readImage(String url, StorageResult storageResult)
	{
		ReadImageTask task = new ReadImageTask(storageResult);
		task.execute(url);
	}

	/**
	 * Read the image synchronously off of the disk and return the image
	 * you had stored away.
	 *
	 * @param url
	 * @return
	 */
	public Bitmap readImage(String url)
	{
		Bitmap result = null;
		InputStream is = null;

		try
		{
			is = this.openInputStream(this.getFilenameForUrl(url));
			if (is != null)
			{
				// Any exception is swallowed, so a missing or undecodable image simply returns
				// null.
				result = BitmapFactory.decodeStream(is);
			}
		}
		catch (Exception ex) { /* Do nothing. */ }
		finally
		{
			if (is != null) { try { is.close(); } catch (IOException ex) { ex.printStackTrace(); } }
		}

		return result;
	}

	/**
	 * Async writing an image to disk. This will write out an image to the
	 * disk in the storage location for the app and friendly files directory.
	 * To maintain consistency, this is cached based off of the encoded URL
	 * passed in. Since this is asynchronous, this operation, once completed,
	 * isn't reported upon.
	 *
	 * @param url
	 * @param image
	 */
	public void writeImage(String url, Bitmap image)
	{
		WriteImageTask writeImage = new WriteImageTask();
		writeImage.execute(url, image);
	}

	/**
	 * Make a file object that has a full path to a file.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	protected File makeFile(String name, boolean forceKey)
	{
		// The key is loaded lazily on the first encrypted access. reset() and remove() pass false,
		// because initKey() itself calls reset() and must not re-enter.
		if (forceKey)
		{
			synchronized (this)
			{
				if (this.key == null) { this.initKey(); }
			}
		}

		File result = this.context.getFilesDir();
		if (storageName != null)
		{
			result = new File(result,storageName);
			// The mkdir result is ignored. If it fails, the later file open throws and the caller
			// sees null.
			if (!result.exists()) { result.mkdir(); }
		}

		// A null name returns the directory itself, which reset() lists.
		if (name != null) { result = new File(result,name); }

		return result;
	}

	/**
	 * Wipe out the data directory on the disk to eliminate the cache files.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public void reset()
	{
		try
		{
			File dir = this.makeFile(null, false);
			String[] files = dir.list();
			if(files != null)
			{
				// Only entries directly inside the directory are deleted. File.delete() fails on a
				// non-empty subdirectory, which is then left in place.
				for (String file : files)
				{
					new File(dir, file).delete();
				}
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Delete an individual file from disk.
	 */
	protected void remove(String name)
	{
		File file = this.makeFile(name, false);
		file.delete();
	}

	/**
	 * Public way to get an InputStream for a given file to read data from.
	 *
	 * @param name
	 * @return
	 */
	protected InputStream openInputStream(String name)
	{
		InputStream result = null;

		FileInputStream fis = null;

		try
		{
			Cipher cipherIn = Cipher.getInstance(AES_MODE);
			// File layout is the IV, one AES block (16 bytes), followed by the ciphertext. A file
			// shorter than that yields null, just like a missing file.
			byte[] IV = new byte[cipherIn.getBlockSize()];
			fis = new FileInputStream(this.makeFile(name,true));
			int readBytes = fis.read(IV);
			if (readBytes == IV.length)
			{
				cipherIn.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(IV));
				result = new CipherInputStream(fis, cipherIn);
			}
		}
		catch (Exception ex) { if (fis != null) { try { fis.close(); } catch (IOException ex2) { ex2.printStackTrace(); } } }

		return result;
	}

	/**
	 * Public way to get an OutputStream for a given file to write data to.
	 *
	 * @param name
	 * @return
	 */
	protected OutputStream openOutputStream(String name)
	{
		OutputStream result = null;

		FileOutputStream fos = null;

		try
		{
			Cipher cipherOut = Cipher.getInstance(AES_MODE);
			fos = new FileOutputStream(this.makeFile(name,true));
			// No IV is supplied. Key store keys reject caller-chosen IVs for encryption by
			// default, so the cipher picks one and it is written as the file header.
			cipherOut.init(Cipher.ENCRYPT_MODE, this.key);
			fos.write(cipherOut.getIV());
			result = new CipherOutputStream(fos, cipherOut);
		}
		catch (Exception ex)
		{
			if (fos != null) { try { fos.close(); } catch (IOException ex2) { /* nothing */ } }
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Write a given image to the local disk in an asynchronous manner
	 * so as to not slow down the UI.
	 */
	private class WriteImageTask extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			String url = (String)params[0];
			Bitmap blob = (Bitmap)params[1];

			Bitmap existingBlob = Storage.this.readImage(url);
			// The write is skipped when a decoded copy already on disk has the same pixels as the
			// new bitmap.
			if (existingBlob == null || !existingBlob.sameAs(blob))
			{
				OutputStream os = null;
				try
				{
					os = Storage.this.openOutputStream(Storage.this.getFilenameForUrl(url));
					// For PNG the quality argument is ignored, since the format is lossless.
					if (os != null) { blob.compress(Bitmap.CompressFormat.PNG,100,os); }
				}
				catch (Exception ex) { /* Do nothing. */ }
				finally { if (os != null) { try { os.close(); } catch (IOException ex) { ex.printStackTrace(); } } }
			}

			return null;
		}
	}

	/**
	 * Read a given image from the local disk in an asynchronous manner
	 * so as to not slow down the UI.
	 */
	private class ReadImageTask extends AsyncTask<Object, Void, Bitmap>
	{
		private StorageResult storageResult;

		public ReadImageTask(StorageResult storageResult)
		{
			this.storageResult = storageResult;
		}

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			return Storage.this.readImage((String)params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			// This runs on the UI thread. The callback receives null when the image is missing or
			// cannot be decoded.
			if (storageResult != null) { storageResult.onBitmapLoaded(result); }
		}
	}

	/**
	 * Asynchronous way to write data out to disk so that we don't clog
	 * up the UI when saving off data.
	 */
	private class WriteDataTask extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			DataType dataType = (DataType)params[0];
			Object data = params[1];

			switch (dataType)
			{
				// These two types are cast before writing. Passing any other class throws a
				// ClassCastException on the background thread and nothing is written.
				case ENVIRONMENTS_LIST: Storage.this.writeData("environments_list.json", (String)data); break;
				case ENVIRONMENT: Storage.this.writeData("environment_v2.cer", (Environments.Environment)data); break;
				case VENUES: Storage.this.writeData("venues.json", data); break;
				case PERSONAS: Storage.this.writeData("personas.json", data); break;
				// Any non-String value, including null, clears the Settings field.
				case USER_OAUTH_TOKEN: Settings.getInstance().setUserToken(data != null && data instanceof String ? (String)data : null); break;
				case USER_OAUTH_TOKEN_SECRET: Settings.getInstance().setUserSecret(data != null && data instanceof String ? (String)data : null); break;
				case USER_UUID: Settings.getInstance().setUserUUID(data != null && data instanceof String ? (String)data : null); break;
				case EXTERNAL_SECRET_ID: Settings.getInstance().setExternalSecretId(data != null && data instanceof String ? (String)data : null); break;
				case USER_EXTERNAL_TOKEN: Settings.getInstance().setExternalUserToken(data != null && data instanceof String ? (String)data : null); break;
				case USER_CREDIT_CARD: Storage.this.writeData("user_credit_card.json", data); break;
				case USER_PROFILE_INFO: Storage.this.writeData("user_profile_info.json", data); break;
				case MERIDIAN_MAPS: Storage.this.writeData("meridian_maps.json", data); break;
				case UI_CONFIG: Storage.this.writeData("ui_config.json", data); break;
                case GAME_EVENTS: Storage.this.writeData("game_events.json", data); break;
                case TICKETS: Storage.this.writeData("tickets.json", data); break;
                case TICKETS_ORDERS: Storage.this.writeData("tickets_orders.json", data); break;
                case PARKING_LOTS: Storage.this.writeData("parking_lots.json", data); break;
                case ORDERS: Storage.this.writeData("orders.json", data); break;
                case LOYALTY_DATA: Storage.this.writeData("loyalty_data.json", data); break;
				case LOYALTY_POINTS: Storage.this.writeData("loyalty_points.json", data); break;
                case MAGIC_MONEY: Storage.this.writeData("magic_money.json", data); break;
                case LIVESAFE_TIPS: Storage.this.writeData("livesafe_tips.json", data); break;
                // Non-String values become null, which deletes settings.json.
                case SETTINGS: Storage.this.writeString("settings.json", data != null && data instanceof String ? (String)data : null); break;
			}

			return null;
		}
	}
}
