package SourceFile;

import java.io.File;
import java.security.KeyStore;

import org.jetbrains.annotations.Nullable;

public class KeyStoreFiles {

	/**
	 * Lade den Inhalt des Evaluation-Parameters in ein Key Store Objekt.
	 *
	 * @param param     Der Parameter auf den der Key Store gespeichert ist.
	 * @param e         Die Evaluation von der der Key Store gelesen werden soll.
	 * @param printTrace Ob die Exceptions ausgegeben werden sollen
	 * @return Der Java Key Store, oder null falls das nicht klappt.
	 */
	public static @Nullable KeyStore loadKeyStore( ImageParameter param, Evaluation e, boolean printTrace ) {
		// Returns null when the file cannot be read as a key store; callers must handle that case.
		return TlsConnectionHelper.loadKeyStoreFile( param.readFile( e ), printTrace );
	}

	/**
	 * Speicher den Key Store in den entsprechenden Evaluation Parameter.
	 *
	 * @param param    Der Parameter auf den der Key Store gespeichert werden.
	 * @param e        Die Evaluation in die der Key Store geschrieben werden soll.
	 * @param keyStore Der Key Store der gespeichert werden soll.
	 */
	public static void storeKeyStore( ImageParameter param, Evaluation e, KeyStore keyStore ) {
		// The key store passes through a temporary file because the parameter stores binary values
		// from files.
		File keyStoreFile = null;
		try {
			keyStoreFile = TlsConnectionHelper.writeKeyStoreToFile( keyStore );
			String mime = "application/keystore";
			param.writeBinaryValue( e, keyStoreFile, mime, "Keystore" );
		}
		finally {
			// The temporary file is removed even if writing the parameter fails; a failed delete
			// is ignored.
			if ( keyStoreFile != null ) {
				//noinspection ResultOfMethodCallIgnored
				keyStoreFile.delete();
			}
		}
	}
}
