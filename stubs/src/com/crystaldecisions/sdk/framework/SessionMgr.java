/*
 * Stand-in for the report server SDK and its CMS: logs on against the repository file named by
 * the system property cms.repository (see stubs/cms.properties).
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SessionMgr {

	public IEnterpriseSession logon(String user, String password, String cms, String auth) throws SDKException {
		String file = System.getProperty("cms.repository");
		if (file == null)
			throw new SDKException("No CMS repository: set the system property cms.repository.");

		Properties repository = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			repository.load(in);
		} catch (IOException e) {
			throw new SDKException("Cannot read the CMS repository " + file + ": " + e.getMessage());
		}

		if (!repository.getProperty("cms", "").equals(cms))
			throw new SDKException("CMS " + cms + " cannot be reached.");

		// Accounts are <auth type>.<user name>=<password>.
		String expected = repository.getProperty(auth + "." + user);
		if (expected == null || !expected.equals(password))
			throw new SDKException("Logon failed: user name, password or authentication type is wrong.");

		// Over SSL the four files must be in certDir.
		if ("ssl".equals(System.getProperty("businessobjects.orb.oci.protocol"))) {
			String[] files = { "trustedCert", "sslCert", "sslKey", "passphrase" };
			for (int i = 0; i < files.length; i++) {
				String name = System.getProperty(files[i]);
				if (name == null || !new File(System.getProperty("certDir"), name).isFile())
					throw new SDKException("SSL logon failed: no " + files[i] + " file in " + System.getProperty("certDir") + ".");
			}
		}

		return new EnterpriseSession(new InfoStore(repository));
	}

	// A logged-on session: hands out its InfoStore until logoff.
	private static class EnterpriseSession implements IEnterpriseSession {
		private final InfoStore store;

		EnterpriseSession(InfoStore store) {
			this.store = store;
		}

		public Object getService(String name) throws SDKException {
			if (!"InfoStore".equals(name))
				throw new SDKException("No service " + name + ".");
			return store;
		}

		public void logoff() {
			store.close();
		}
	}
}
