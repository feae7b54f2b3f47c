/*
 * Encrypts view data for several recipients and handles the RSA keys this needs. encrypt
 * Base64-encodes the payload, DES-encrypts it under a random 8-character key that also serves as
 * IV, wraps that key with RSA-OAEP once per recipient, and packs everything into a DataEncrypt;
 * Decrypt parses a JSON string into DataEncryptString, unwraps the entry matching its userId with
 * the private key, then DES-decrypts the data. Keys travel as XML RSAKeyValue documents of Base64
 * magnitudes; generateKey writes both halves that way and sends the public one through
 * OrchestratorKeyMgmtUtil. All methods are static with no shared state, and many failures become a
 * logged null result.
 */
package net.syvara.sdk.model;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.syvara.sdk.StatusCode;
import net.syvara.sdk.orchestrator.OrchestratorKeyMgmtUtil;
import net.syvara.sdk.orchestrator.model.PublicKeyWs;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class for manage the encyption/decryption to/from remote user data
 */
public class SdkKeyMgmtUtil {

	/**
	 * check if a view must be encrypted before send to server and decrypted every time the view is retrieved from server
	 * @param listPublicKeysRecipients list of public keys
	 * @return true if a view must be decrypted, false otherwise
	 */
	public static boolean isViewEncrypted(List<PublicKeyWs> listPublicKeysRecipients){
		
		// The result is true only when the list is non-null, non-empty and every entry has a key
		// that is neither null nor empty; a single blank key, e.g. keys ["<RSAKeyValue>…", ""],
		// makes the whole view count as unencrypted.
		boolean isEncrypted = true;
		if(listPublicKeysRecipients == null){
			isEncrypted = false;
		}else if(listPublicKeysRecipients.size() != 0){
			for(int i = 0; i < listPublicKeysRecipients.size(); i++){
				if(listPublicKeysRecipients.get(i).getKey() == null || listPublicKeysRecipients.get(i).getKey().equals("")){
					isEncrypted = false;
					break;
				}
			}
		}else{
			isEncrypted = false;
		}
		
		return isEncrypted;
	}
	
	/**
	 * Generate a 8 upper case character Alphanumeric random string
	 * @return Alphanumeric random string
	 */
	public static String generateRandomString(){

		// Draws 8 symbols from a 36-symbol alphabet, giving 36^8 = 2,821,109,907,456 possible
		// strings; the length must stay 8 because encryptSymmetric uses these bytes as both the
		// DES key and the CBC IV, and each letter or digit is one byte in an ASCII-compatible
		// default charset.
		char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
		StringBuilder sb = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);}
		return sb.toString();
	}
	
	/**
	 * Create the public key from the XML string of public key
	 * @param publicKeyXML public key in XML format
	 */
	public static PublicKey getPublicKeyFromXML(String publicKeyXML){
		
		PublicKey publickey = null;
		
		Document XMLSecKeyDoc = SdkKeyMgmtUtil.parseXML(publicKeyXML);
		// If parseXML failed it returned null, so this call throws NullPointerException, which no
		// catch in this method handles; on success the first child is taken as the RSAKeyValue
		// element.
		Node root = XMLSecKeyDoc.getFirstChild();
        NodeList children = root.getChildNodes();
        BigInteger modulus = null,exponent = null;
        // Only direct children are scanned; whitespace text nodes between tags are named "#text"
        // and match no branch, unknown tags are ignored, and a repeated tag overwrites the earlier
        // value.
        for (int i=0; i < children.getLength(); i++) {
            Node node = children.item(i);
            String textValue = node.getTextContent();
            
            if (node.getNodeName().equals("Modulus")) {
            	try {
					modulus = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					Logger.getRootLogger().error("Problem with decode Modulus from publicKeyXML. ", e);
				}
            }
            else if (node.getNodeName().equals("Exponent")) {
            	try {
					exponent = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					Logger.getRootLogger().error("Problem with decode Exponent from publicKeyXML. ", e);
				}
            }
        }
        
        // A missing or undecodable Modulus or Exponent is still null here; whatever the spec or
        // key factory then throws is caught and logged, and null is returned.
        try {
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        publickey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			Logger.getRootLogger().error("Problem with generation PublicKey from publicKeyXML. ", e);
		}
        
		return publickey;
	}
	
	/**
	 * Create the private key from the XML string of private key
	 * @param privateKeyXML private key in XML format
	 */
	public static PrivateKey getPrivateKeyFromXML(String privateKeyXML){
		
		PrivateKey privateKey = null;
		
		Document XMLSecKeyDoc = SdkKeyMgmtUtil.parseXML(privateKeyXML);
		// Same parse-and-scan as getPublicKeyFromXML, including the NullPointerException when
		// parsing fails; elements are matched by name, not position, so the order getPrivateKeyXml
		// writes, with D last, is not required.
		Node root = XMLSecKeyDoc.getFirstChild();
        NodeList children = root.getChildNodes();
        BigInteger modulus = null,exponent = null, primeP = null, primeQ = null, primeExponentP = null, primeExponentQ = null, crtCoefficient = null, privateExponent = null;
        for (int i=0; i < children.getLength(); i++) {
            Node node = children.item(i);
            String textValue = node.getTextContent();
            
            if (node.getNodeName().equals("Modulus")) {
            	try {
					modulus = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					// A decode error is only printed to standard error; the component stays null
					// and is passed on that way to the key spec below.
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("Exponent")) {
            	try {
					exponent = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("P")) {
            	try {
					primeP = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("Q")) {
            	try {
					primeQ = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("DP")) {
            	try {
					primeExponentP = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("DQ")) {
            	try {
					primeExponentQ = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("InverseQ")) {
            	try {
					crtCoefficient = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            else if (node.getNodeName().equals("D")) {
            	try {
					privateExponent = SdkKeyMgmtUtil.decodeBigDecimal(textValue);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }

        try {
    		// Arguments follow RSAPrivateCrtKeySpec's order: modulus, public exponent, private
    		// exponent (D), P, Q, DP, DQ, then InverseQ as the CRT coefficient; swapping any two
    		// yields a different key.
    		RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(modulus, exponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
    		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
        	Logger.getRootLogger().error("Problem with generation PrivateKey from privateKeyXML. ", e);
        }
		return privateKey;
	}

	/**
	 * Encrypt the view data for the remote users.<br/>
	 * 
	 * @param inpBytes byte[] of JSON of the view to send 
	 * @param listPublicKeys list of the public keys of remote users
	 * @param viewEncrypted indicate if the view must be encrypted
	 * @return byte[] of JSON containing encrypted view
	 */
	public static byte[] encrypt(byte[] inpBytes, List<PublicKeyWs> listPublicKeys, boolean viewEncrypted){
		
		try{
			byte[] encryptedBytes = null;
			
			// The payload is Base64-encoded before DES, so what decryptSymmetric recovers on the
			// other side is Base64 text rather than the original bytes.
			byte[] inpBytesBase64 = Base64.getEncoder().encode(inpBytes);
			// One fresh key per call is shared by all recipients; only its RSA-wrapped copies are
			// stored.
			String symmetricKey = generateRandomString();
			byte[] encryptedData = encryptSymmetric(inpBytesBase64, symmetricKey);
			
			List<SymmetricKey> symmetricKeys = new LinkedList<SymmetricKey>();
			
			byte[] encryptedSymmetric = null;
			// A single Cipher is reused and re-initialised per recipient; a null listPublicKeys
			// throws NullPointerException, which none of the catches below handles.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			PublicKey publicKey;
			for(int i = 0; i < listPublicKeys.size(); i++){
				publicKey = getPublicKeyFromXML(listPublicKeys.get(i).getKey());
				// If init or doFinal rejects any recipient's key, the matching catch below logs it
				// and the whole call returns null, so no partial result for the other recipients
				// is produced.
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				// The 8-byte key fits easily: OAEP with SHA-1 on a 2048-bit key accepts at most
				// 256 - 2*20 - 2 = 214 bytes.
				encryptedSymmetric = cipher.doFinal(symmetricKey.getBytes());
				
				// Each wrapped key is tagged with its recipient's userId, which is how Decrypt
				// finds its own entry.
				SymmetricKey symKey = new SymmetricKey(listPublicKeys.get(i).getUserId(), encryptedSymmetric);
				symmetricKeys.add(symKey);
			}
			
			// Encryption above happens whatever viewEncrypted says; the flag is only handed to
			// DataEncrypt.
			DataEncrypt de = new DataEncrypt(viewEncrypted, symmetricKeys, encryptedData);
			encryptedBytes = de.toString().getBytes();

			return encryptedBytes;	
		}catch(NoSuchAlgorithmException e){
			
			Logger.getRootLogger().error("Problem with encryption: NoSuchAlgorithmException. ", e);
			
		} catch (NoSuchPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: NoSuchPaddingException. ", e);
		} catch (InvalidKeyException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidKeyException. ", e);
		} catch (IllegalBlockSizeException e) {
			Logger.getRootLogger().error("Problem with encryption: IllegalBlockSizeException. ", e);
		} catch (BadPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: BadPaddingException. ", e);
		}
		
		return null;
	}

	/**
	 * Encrypts the input using a Key (DES algorithm)
	 * 
	 * @param input byte[] to encrypt
	 * @param symmetricKey symmetric key used for encryption
	 * @return encrypted byte[]
	 * 
	 */
	public static byte[] encryptSymmetric(byte[] input, String symmetricKey){
		
		byte[] output;
		try {
			// The same string supplies the DES key and the IV: DESKeySpec needs at least 8 bytes
			// and DES/CBC needs an IV of exactly 8, so a 12-character string gets past DESKeySpec,
			// which uses its first 8 bytes, but init rejects the 12-byte IV and null is returned.
			IvParameterSpec iv = new IvParameterSpec(symmetricKey.getBytes());
	        KeySpec keySpec = new DESKeySpec(symmetricKey.getBytes());
	        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	        
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// PKCS5 padding rounds up to the next multiple of 8 bytes and always adds at least
			// one: 20 input bytes give 24, and 16 also give 24.
			output = cipher.doFinal(input);
			return output;
		} catch (InvalidKeyException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidKeyException. ", e);
		} catch (InvalidKeySpecException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidKeySpecException. ", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.getRootLogger().error("Problem with encryption: NoSuchAlgorithmException. ", e);
		} catch (NoSuchPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: NoSuchPaddingException. ", e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidAlgorithmParameterException. ", e);
		} catch (IllegalBlockSizeException e) {
			Logger.getRootLogger().error("Problem with encryption: IllegalBlockSizeException. ", e);
		} catch (BadPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: BadPaddingException. ", e);
		}
		return null;
	}

	/**
	 * Decrypts the data using the key (DES algorithm).
	 * 
	 * @param input encrypted string to decrypt
	 * @param symmetricKey symmetric key used for decryption
	 * @return decrypted string
	 * 
	 */
	public static String decryptSymmetric(String input, String symmetricKey){
		
		String output;
		try {
			// Decryption needs the exact key string used in encryptSymmetric, since the IV comes
			// from it too.
			IvParameterSpec iv = new IvParameterSpec(symmetricKey.getBytes());
	        KeySpec keySpec = new DESKeySpec(symmetricKey.getBytes());
	        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	        
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, key, iv);
	        
			// The input is Base64 text and is decoded before decryption; a wrong key typically
			// fails the padding check, which the BadPaddingException branch turns into null.
			byte[] outputByteArray = cipher.doFinal(b64decodeFromByteArray(input.getBytes()));
			output = new String(outputByteArray);
			return output;
		} catch (InvalidKeyException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidKeyException. ", e);
		} catch (InvalidKeySpecException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidKeySpecException. ", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.getRootLogger().error("Problem with encryption: NoSuchAlgorithmException. ", e);
		} catch (NoSuchPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: NoSuchPaddingException. ", e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.getRootLogger().error("Problem with encryption: InvalidAlgorithmParameterException. ", e);
		} catch (IllegalBlockSizeException e) {
			Logger.getRootLogger().error("Problem with encryption: IllegalBlockSizeException. ", e);
		} catch (BadPaddingException e) {
			Logger.getRootLogger().error("Problem with encryption: BadPaddingException. ", e);
		}
		return null;
	}
	
	/**
	 * Decode Base64 string to BigInteger 
	 * 
	 * @param value base64 encoded string
	 * @return decode value into BigInteger
	 * 
	 */
	private static BigInteger decodeBigDecimal(String value) throws IOException {
	    // Prepends a zero byte so BigInteger, which reads two's complement, always sees a positive
	    // number: decoded bytes [0x80] become [0x00, 0x80], i.e. 128 instead of -128.
	    byte[] decodedMod = b64decode(value);
	    byte[] positiveMod = new byte[decodedMod.length + 1];
	    System.arraycopy(decodedMod, 0, positiveMod, 1, decodedMod.length);
	    return new BigInteger(positiveMod);
	}
	
	public static final byte[] b64decode(String data) {
		byte[] decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(data.getBytes());
		return decodeBytes;
	}
	
	public static final byte[] b64decodeFromByteArray(byte[] data) {
		byte[] decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(data);
		return decodeBytes;
	}
	
	/**
	 * Transform an XML string into an XML document
	 * 
	 * @param keyXML (xml string)
	 * @return XML Document
	 * 
	 */
	private static Document parseXML(String keyXML) 
	{
		Document document = null;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		try 
		{
			factory = DocumentBuilderFactory.newInstance();
			// key documents never carry a DOCTYPE; refuse one to block external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
			// Any failure, including a parser that rejects the DOCTYPE feature or a document that
			// declares one, is logged and leaves null, which getPublicKeyFromXML and
			// getPrivateKeyFromXML dereference directly.
			document = builder.parse(new InputSource(new StringReader(keyXML)));
		}
		catch (Exception e) 
		{
			Logger.getRootLogger().error(e);
		}
		return document;
	}

	/**
	 * Decrypt a encrypted string. 
	 * 
	 * @param jsonDataEncrypt (encrypted json string returned by server)
	 * @param key (user private key())
	 * @param userId (user id)
	 * @return decrypted string
	 * 
	 */
	public static String Decrypt(String jsonDataEncrypt, String key, String userId){
		
		String decryptedSymmetricKey = null;
		byte[] symmetricKeyBytes, decryptedBytes;
		try{
			
			Gson g = new Gson();
			// Gson fills DataEncryptString by exact field names such as Encrypt, symmetricKeys,
			// data, userId and Key; a null input yields null, so the next line throws and the
			// outer catch returns null.
			DataEncryptString dataEncrypt = g.fromJson(jsonDataEncrypt, DataEncryptString.class);
			
			// When the flag is false, data is returned as stored, with no Base64 decoding or
			// decryption.
			if(dataEncrypt.Encrypt) {
				
				// Parsed once for all entries; whether the XML fails to parse or fails to form a
				// key, the method ends up returning null.
				PrivateKey privateKey = getPrivateKeyFromXML(key);
				for (SymmetricKeyString symmetricKey : dataEncrypt.symmetricKeys)
				{
					// Entries for other users are skipped; an entry with a null userId throws, and
					// the outer catch returns null for the whole call.
					if(!symmetricKey.userId.equals(userId))
						continue;
	
					symmetricKeyBytes = b64decode(symmetricKey.Key);
					
					// A failed unwrap does not end the search: the next entry with the same userId
					// is tried, and the first success stops the loop.
					try{
						Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
						cipher.init(Cipher.DECRYPT_MODE, privateKey);
						decryptedBytes = cipher.doFinal(symmetricKeyBytes);
						// The key bytes are read as UTF-8; encrypt wrote them with the default
						// charset, which gives the same bytes for ASCII letters and digits in any
						// ASCII-compatible charset.
						decryptedSymmetricKey = new String(decryptedBytes, Charset.forName("UTF8"));
						break;
					}catch(Exception ex){
						continue;
					}
				}
				
				// Null here means no entry matched userId or none of the matches could be
				// unwrapped.
				if(decryptedSymmetricKey == null){
					Logger.getRootLogger().info("Error in Decrypt");
					return null;
				}
				
				// Returns the DES-decrypted text as decryptSymmetric builds it, or null if that
				// step fails.
				return decryptSymmetric(dataEncrypt.data, decryptedSymmetricKey);
			}
			else return dataEncrypt.data;
		}catch(Exception e){
			Logger.getRootLogger().error("Problem with decryption: Exception. ", e);
		}
		
		return null;
	}
	
	/**
	 * Generate a new RSA key pair and send the public key to the server.<br/>
	 * 
	 * @param username (user id)
	 * @param password (user password)
	 * @param token (session token, used instead of username and password when set)
	 * @return GenerateKeyDescriptor status object
	 * 
	 */
	public static GenerateKeyDescriptor generateKey(String username, String password, String token)
	{
		GenerateKeyDescriptor generateKeyDescriptor = null;
		try
		{
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// 2048 bits gives a 256-byte modulus; toByteArray adds a leading zero sign byte
			// because the top bit is set, which getPublicKeyXml and getPrivateKeyXml strip.
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			PrivateKey privateKey = keyPair.getPrivate();
			PublicKey publicKey = keyPair.getPublic();
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
			RSAPrivateCrtKeySpec rsaPrivateCrtKeySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
			RSAPublicKeySpec rsaPublicKeySpec = keyFactory.getKeySpec(publicKey, RSAPublicKeySpec.class);
			
			String publicString = SdkKeyMgmtUtil.getPublicKeyXml(rsaPublicKeySpec);
			// The private half is serialised from the key object itself, which getPrivateKeyXml
			// casts to RSAPrivateCrtKey; it is returned to the caller only and never sent.
			String privateString = SdkKeyMgmtUtil.getPrivateKeyXml(privateKey);

			if(privateString == "" || privateString == null || publicString == "" || publicString == null)
			{
				generateKeyDescriptor = new GenerateKeyDescriptor("", "", StatusCode.NOT_OK);
			}
			else
			{
				//send public key to server
				PublicKeyWs publicKeyWs = new PublicKeyWs(null, null, null, null, null, publicString);
				int response = OrchestratorKeyMgmtUtil.sendPublicKey(publicKeyWs, username, password, token);
				
				// Only 200 counts as success; any other code goes through StatusCode.lookup, so
				// 401 gives AUTHORIZATION_ERROR with null key strings and the new pair is
				// discarded, while a code absent from the enum, such as 502, gives a null status.
				if(response == 200)
				{
					generateKeyDescriptor = new GenerateKeyDescriptor(publicString, privateString, StatusCode.OK);
				}
				else
				{
					generateKeyDescriptor = new GenerateKeyDescriptor(null, null, StatusCode.lookup(response));
				}
			}
		}
		catch (GeneralSecurityException gse) 
		{
			Logger.getRootLogger().error("Problem with generateKey: GeneralSecurityException. ", gse);
		} 
		catch (UnsupportedEncodingException e) 
		{
			Logger.getRootLogger().error("Problem with generateKey: UnsupportedEncodingException. ", e);
		}
		// Null when a security or encoding exception was caught above.
		return generateKeyDescriptor;
	}

	/**
	 * Encode big integer to b64 encoding
	 * @param bigInteger BigInteger to encode
	 */
	public static String decodeBigInteger(BigInteger bigInteger) {
		// Unlike getPublicKeyXml, this keeps toByteArray's two's-complement sign byte: 128 encodes
		// the bytes [0x00, 0x80].
		byte[] encode = org.apache.commons.codec.binary.Base64.encodeBase64(bigInteger.toByteArray());
		String value = new String(encode);
		return value;
	}

	/**
	 * Generate public key value in XML format. 
	 * 
	 * @param pk (public key specification)
	 * @return xml public key
	 * 
	 */
	public static String getPublicKeyXml(RSAPublicKeySpec pk) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		// Output is <RSAKeyValue> followed by one tab-indented element per line; those newlines
		// and tabs become the whitespace text nodes the XML readers above skip.
		builder.append("<RSAKeyValue>\n");
		//modulus - remove first byte that would be positive or negative with signed big number sign representation.
		byte[] m = pk.getModulus().toByteArray();
		byte[] mm = stripLeadingZeros(m);
		write(builder,  "Modulus", mm);
		//exp
		write(builder, 	"Exponent", pk.getPublicExponent());
		builder.append("</RSAKeyValue>");
		return builder.toString();
	}	 

	
	private static String getPrivateKeyXml(PrivateKey pk) throws UnsupportedEncodingException
	{
		// The cast requires a CRT-form RSA key; any other PrivateKey throws ClassCastException,
		// which generateKey does not catch.
		RSAPrivateCrtKey privKey = (RSAPrivateCrtKey) pk;
        BigInteger n = privKey.getModulus();
        BigInteger e = privKey.getPublicExponent();
        BigInteger d = privKey.getPrivateExponent();
        BigInteger p = privKey.getPrimeP();
        BigInteger q = privKey.getPrimeQ();
        BigInteger dp = privKey.getPrimeExponentP();
        BigInteger dq = privKey.getPrimeExponentQ();
        BigInteger inverseQ = privKey.getCrtCoefficient();
        
        StringBuilder builder = new StringBuilder();
		builder.append("<RSAKeyValue>\n");
		// Every component loses its leading zero bytes, e.g. a 1024-bit P with its top bit set
		// shrinks from 129 to 128 bytes; getPrivateKeyFromXML re-adds one zero byte when reading.
		write(builder,  "Modulus", stripLeadingZeros(n.toByteArray()));
		write(builder, 	"Exponent", stripLeadingZeros(e.toByteArray()));
		write(builder,  "P", stripLeadingZeros(p.toByteArray()));
		write(builder, 	"Q", stripLeadingZeros(q.toByteArray()));
		write(builder,  "DP", stripLeadingZeros(dp.toByteArray()));
		write(builder, 	"DQ", stripLeadingZeros(dq.toByteArray()));
		write(builder,  "InverseQ", stripLeadingZeros(inverseQ.toByteArray()));
		write(builder, 	"D", stripLeadingZeros(d.toByteArray()));
		builder.append("</RSAKeyValue>");
		return builder.toString();
	}	 
	
	private static void write(StringBuilder builder, String tag, byte[] bigInt) throws UnsupportedEncodingException
	{
		builder.append("\t<").append(tag).append(">");
		builder.append(encode(bigInt).trim());
		builder.append("</").append(tag).append(">\n");
	}
	
	private static void write(StringBuilder builder, String tag, BigInteger bigInt) throws UnsupportedEncodingException
	{
		builder.append("\t<").append(tag).append(">");
		builder.append(encode(bigInt));
		builder.append("</").append(tag).append(">\n");
	}

	private static String encode(BigInteger bigInt) throws UnsupportedEncodingException
	{
		// Encodes the full two's-complement bytes, sign byte included.
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(bigInt.toByteArray()));
	}

	private static String encode(byte[] bigInt) throws UnsupportedEncodingException
	{
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(bigInt));
	}

	 private static byte[] stripLeadingZeros(byte[] bytes) {
		 // lastZero ends at the index of the last byte in the leading run of zeros, or -1 if the
		 // first byte is non-zero, and the increment turns it into the count to skip: [0, 0, 5, 0]
		 // gives 1, then 2, leaving [5, 0]; interior zeros are kept, and an all-zero or empty
		 // array yields an empty one.
		 int lastZero = -1;
		 for (int i = 0; i < bytes.length; i++) 
		 {
			 if (bytes[i] == 0) 
			 {
				 lastZero = i;
			 }
			 else break;
		 }
		 lastZero++;
		 byte[] result = new byte[bytes.length - lastZero];
		 System.arraycopy(bytes, lastZero, result, 0, result.length );
		 return result;
	 }
}
