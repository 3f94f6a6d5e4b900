/*
 * Loads the app's organizations and their server environments from an encrypted raw resource named
 * target, and resolves which environment is selected. Organizations.create reads the resource, and
 * decrypt turns it into JSON and builds Organization, Environments and Environment objects,
 * dropping entries that fail checks at each level. The result is kept as a singleton.
 * getEnvironment combines it with the app name and environment name kept in Settings and caches
 * the match until setEnvironment stores a new choice.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Organization
{
	private String m_Name;
	private String m_Product;
	private Environments m_List;

	public String getName()
	{
		return m_Name;
	}

	public String getProduct()
	{
		return m_Product;
	}

	public Environments getEnvironments()
	{
		return m_List;
	}

	public Environment getEnvironment(String name)
	{
		return m_List.getEnvironment(name);
	}

	private Organization(String name, String product, Environments list)
	{
		m_Name = name;
		m_Product = product;
		m_List = list;
	}

	/**
	 * Keeps an organization only when its list yields at least one valid environment; a missing
	 * name or product becomes an empty string through optString.
	 */
	static Organization create(JSONObject data)
	{
		if (data != null)
		{
			String name = data.optString("name");
			String product = data.optString("product");
			Environments list = Environments.create(data.optJSONArray("list"));
			if (list != null && name != null)
			{
				return new Organization(name, product, list);
			}
		}
		return null;
	}

	public static class Organizations extends ArrayList<Organization>
	{
		/**
		 * Set by create; it stays null until create finds the resource with at least one valid
		 * organization.
		 */
		private static Organizations g_Instance = null;

		public static Organizations getInstance()
		{
			return g_Instance;
		}

		/**
		 * Cache filled by getEnvironment; m_Organization is refreshed only while m_Environment is
		 * null.
		 */
		private Organization m_Organization;
		private Environment m_Environment;

		private Organizations()
		{
		}

		public Organization getOrganization()
		{
			return m_Organization;
		}

		/**
		 * Returns the existing instance unchanged when the app has no raw resource named target;
		 * otherwise it replaces it, with null when nothing valid was decoded. The stream is closed
		 * even if decrypt throws.
		 */
		public static Organizations create(Application context)
		{
			int resId = context.getResources().getIdentifier("target", "raw", context.getPackageName());
			if (resId != 0)
			{
				InputStream inputStream = context.getResources().openRawResource(resId);
				Organizations data;
				try
				{
					data = decrypt(inputStream);
				}
				finally
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e) {}
				}
				if (data.size() <= 0)
				{
					data = null;
				}
				g_Instance = data;
			}
			return g_Instance;
		}

		/**
		 * Expects 16 leading bytes that set up the AES/CBC cipher, then the whole ciphertext,
		 * which must come in one read sized by available(). The plaintext must be a JSON array of
		 * organization objects. A short read or any exception ends parsing silently, leaving the
		 * list empty.
		 */
		public static Organizations decrypt(InputStream inputStream)
		{
			Organizations data = new Organizations();
			try
			{
				byte[] iv = new byte[16];
				if (inputStream.read(iv) == iv.length)
				{
					byte[] input = new byte[inputStream.available()];
					if (inputStream.read(input) == input.length)
					{
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(iv, "AES"), new IvParameterSpec(iv));
						JSONArray list = new JSONArray(new String(cipher.doFinal(input)));
						for (int i = 0; i < list.length(); ++i)
						{
							Organization entry = Organization.create(list.optJSONObject(i));
							if (entry != null)
							{
								data.add(entry);
							}
						}
					}
				}
			}
			catch (Exception e) {}
			return data;
		}

		/**
		 * Clears only the cached environment, so the next getEnvironment resolves again from the
		 * stored values.
		 */
		public void setEnvironment(String name, String environment)
		{
			Settings.getInstance().setCachedAppName(name);
			Settings.getInstance().setEnvironment(environment);

			m_Environment = null;
		}

		/**
		 * With one organization the stored app name is ignored; otherwise the first organization
		 * whose name equals it is used. A null result is not cached, so each later call tries the
		 * lookup again.
		 */
		public Environment getEnvironment()
		{
			if (m_Environment == null)
			{
				if (size() == 1)
				{
					m_Organization = get(0);
				}
				else
				{
					String name = Settings.getInstance().getCachedAppName();
					m_Organization = null;
					for (Organization org : this)
					{
						if (org.getName().equals(name))
						{
							m_Organization = org;
							break;
						}
					}
				}
				if (m_Organization != null)
				{
					m_Environment = m_Organization.getEnvironment(Settings.getInstance().getEnvironment());
				}
			}
			return m_Environment;
		}
	}

	public static class Environments extends ArrayList<Environment>
	{
		/**
		 * A single environment is returned for any name asked for; with several, the first one
		 * whose name matches is returned, else null.
		 */
		Environment getEnvironment(String name)
		{
			if (size() == 1)
			{
				return get(0);
			}
			for (Environment entry : this)
			{
				if (entry.getName().equals(name))
				{
					return entry;
				}
			}
			return null;
		}

		/**
		 * A null array, an empty one, or one with no valid entries gives null rather than an empty
		 * list, which Organization.create uses to reject the organization.
		 */
		public static Environments create(JSONArray list)
		{
			Environments data = new Environments();
			for (int i = 0; list != null && i < list.length(); ++i)
			{
				Environment entry = Environment.create(list.optJSONObject(i));
				if (entry != null)
				{
					data.add(entry);
				}
			}
			if (data.size() <= 0)
			{
				data = null;
			}
			return data;
		}
	}

	public static class Environment
	{
		private String m_Key;
		private String m_Url;
		private String m_Name;

		private Environment(String name, String url, String key)
		{
			m_Key = key;
			m_Url = url;
			m_Name = name;
		}

		public String getKey()
		{
			return m_Key;
		}

		public String getUrl()
		{
			return m_Url;
		}

		public String getName()
		{
			return m_Name;
		}

		/**
		 * Key, environment_url and name must all be non-empty; otherwise the entry is dropped.
		 */
		public static Environment create(JSONObject data)
		{
			if (data != null)
			{
				String key = data.optString("key");
				String url = data.optString("environment_url");
				String name = data.optString("name");
				if (key != null && key.length() > 0 && url != null && url.length() > 0 && name != null && name.length() > 0)
				{
					return new Environment(name, url, key);
				}
			}
			return null;
		}
	}
}
