package com.zendanor.epub.parser;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.epub.parser.saxhandler.FixedLayoutHandler;
import com.zendanor.epub.parser.saxhandler.NCXHandler;
import com.zendanor.epub.parser.saxhandler.NavHandler;
import com.zendanor.epub.parser.saxhandler.OPFHandler;
import com.zendanor.epub.parser.saxhandler.SmilHandler;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;

import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing the downloaded Epub in IOffline Book Store. Parsing involves in Unzipping the epub , storing its files,
 * encrypting them and parsing the xml files containing the metadata of epub.
 * 
 * 
 */
public class ExtractEpub {

	private static final String HTML_SUFFIX = ".html";
	private static final String SHORT_HTML_SUFFIX = ".htm";
	private static final String XHTML_SUFFIX = ".xhtml";

	/** The cache directory. */
	private File cacheDirectory;

	ArrayList<String> htmlFilePaths;

	/**
	 * Instantiates a new extract epub.
	 *
	 * @param cacheDirectory
	 *            the cache directory
	 * @param context
	 *            the context
	 * @param filePath
	 *            the file path
	 */
	public ExtractEpub(String cacheDirectory, Context context, String filePath) {
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		this.context = context;
		this.cacheDirectory = new File(cacheDirectory);
		this.filepath = new File(filePath);
		Log.d("Path", "FilePath - " + filePath);
		if (this.cacheDirectory.exists() && this.cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "*****All ready UnZiped******");
			}

		} else {
			this.cacheDirectory.mkdirs();
		}

	}

	/**
	 * Instantiates a new extract epub.
	 *
	 * @param cacheDirectory
	 *            the cache directory
	 * @param filePath
	 *            the file path
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 */
	public ExtractEpub(String cacheDirectory, String filePath,Context context,ShelfItem item){
		this.mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		this.context = context;
		this.bookId = item.getId();
		this.cacheDirectory = new File(cacheDirectory);
		this.item = item;
		this.filepath = new File(filePath);
		Log.d("Path", "FilePath - " + filePath);
		if (filepath.exists()) {
			this.cacheDirectory.mkdirs();
		
		} else {
			fileflag = true;
			isCheckFlag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "*****All ready UnZiped******");
			}
		}

	}

	/** The filepath. */
	private File filepath;
	
	/** The item. */
	private ShelfItem item;

	/** The Constant BUFFER. */
	private static final int BUFFER = 1024;
	
	/** The is check flag. */
	public static boolean isCheckFlag;

	/** The mGooglePreferences. */
	private GoogleVersionPreferences mGooglePreferences;

	/** The is new book. */
	private String isNewBook = "";

	/** The book id. */
	private String bookId;

	/** The context. */
	private Context context;

	/** The file flag. */
	private boolean fileflag = false;

	/** The encrypted user id. */
	String encryptedUserId;

	/** The security module. */
	private Security mSecurity;


	/**
	 * Initializes the Cipher instance.
	 *
	 * @return A Cipher instance with required Keys for encryption.
	 */
	private Cipher cipherInstance(){
		Cipher cipher = null;
		// Generating Random Key to Encrypt Book Pages
		String randomKey = mSecurity.generateRandomUUIDForBookContent();

		Log.i("Key", "Key for decryption generated");

		//Storing the generated Key in a new array.
		byte[] encKey = Arrays.copyOf(randomKey.getBytes(), 16);

		//Getting the IV from Keys File
		byte[] iv = ((String)ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();

		try {
			try {

				SecretKeySpec keySpec = new SecretKeySpec(encKey, "AES");
				IvParameterSpec ivSpec = new IvParameterSpec(iv);

				//Creating instance of the Cipher with Keys
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			} catch (NoSuchPaddingException e ) {
				Logger.debug(EncryptionTool.class, "No Such Padding excpetion");
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				Logger.debug(EncryptionTool.class, "Invalid Key exception");
				e.printStackTrace();
			}catch (InvalidAlgorithmParameterException e) {
				Logger.debug(EncryptionTool.class, "InvalidAlgorithmParameterException");
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		if(cipher!=null){
			encryptedUserId = mSecurity.encryptUserId(randomKey);
			//Setting the unique book identifier as the encrypted User Id
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			mGooglePreferences.setUniqueBookIdentifier(bookId, encryptedUserId);
		}
		return cipher;
	}

	/**
	 * Deletes the given epub file once it has been extracted.
	 *
	 * @param epubFileName Name of the File which needs to be deleted
	 * @return boolean value based on the Success Or failure 
	 */
	private boolean deleteEpubFileIfExctracted(String epubFileName){
		try {
			File epubFile = new File(epubFileName);
			if(epubFile.exists()){
				return epubFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Encrypts the extracted HTML pages with the EncryptionTool, except those whose path contains "QnA".
	 *
	 * @param randomKey the random key
	 */
	private void encryptExtractedDirectory(String randomKey) {

		if (htmlFilePaths != null && htmlFilePaths.size() != 0) {
			for (int i = 0; i < htmlFilePaths.size(); i++) {
				if(!htmlFilePaths.get(i).contains("QnA"))
					EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(new File(htmlFilePaths.get(i)), context, randomKey);
			}
		}

	}

	/**
	 * Will Get the Folder Path from the given File Object.
	 *
	 * @param f the f
	 * @return the file directory path
	 */
	public static String getFileDirectoryPath(File f) {
		String fDirectoryPath = null;

		if (f != null && f.exists()) {
			String filePath = f.getAbsolutePath();
			if (filePath != null && filePath.length() > 0) {
				int len = filePath.lastIndexOf(File.separator);
				fDirectoryPath = filePath.substring(0, len);
			}
		}
		return fDirectoryPath;
	}

	/**
	 * Gets the file ext.
	 *
	 * @param file the file
	 * @return the file ext
	 */
	public static String getFileExt(File file) {
		String path = file.getAbsolutePath();
		String ext = null;
		if (path.endsWith(".jpeg")) {
			ext = ".jpeg";
		} else if (path.endsWith(".jpg")) {
			ext = ".jpg";

		} else if (path.endsWith(".png")) {
			ext = ".png";
		} else if (path.endsWith(".ncx")) {
			ext = ".ncx";
		} else if (path.endsWith(".opf")) {
			ext = ".opf";
		}
		return ext;
	}

	/**
	 * Parse fixed layout.
	 *
	 * @param fs the fs
	 * @param epub the epub
	 * @throws ParserException the parser exception
	 */
	private void parseFixedLayout(FileInputStream fs, EPub epub) throws ParserException {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			sp.parse(fs, new FixedLayoutHandler(epub));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}

	/**
	 * Parses the NCX of the Epub
	 *
	 * @param fis the fis
	 * @return the ncx
	 */
	private Ncx parseNCX(FileInputStream fis) {
		Ncx ncx = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			NCXHandler handler = new NCXHandler();
			sp.parse(fis, handler);
			ncx = handler.getNcx();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ncx;
	}

	/**
	 * Parses the NCX of the EPUB
	 *
	 * @param fis the fis
	 * @return the ncx
	 * @throws ParserException the parser exception
	 */
	private Ncx parseNCX(InputStream fis) throws ParserException {
		Ncx ncx = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			NCXHandler handler = new NCXHandler();
			sp.parse(fis, handler);
			ncx = handler.getNcx();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}
		return ncx;
	}

	/**
	 * Parses the Navigation Document of the epub.
	 *
	 * @param fis the fis
	 * @return the nav
	 * @throws ParserException the parser exception
	 */
	private Nav parseNav(InputStream fis) throws ParserException {
		Nav nav = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			NavHandler handler = new NavHandler();
			Log.d("TAG", fis.toString());
			sp.parse(fis, handler);
			Log.i("TAG", "ExtractingEpub----------parsing completed ...");
			nav = handler.getNav();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}
		return nav;
	}

	/**
	 * Parses the smil.
	 *
	 * @param item the item
	 * @param path the path
	 * @return the item
	 */
	private Item parseSmil(Item item, String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			String basePath = path.substring(0, path.lastIndexOf("/")+1);
			sp.parse(fis, new SmilHandler(item,basePath));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	/**
	 * Parses the container document of the epub.
	 *
	 * @param inputStream the container document which needs to be parsed
	 * @return the ePub, or null if parsing failed
	 */
	private EPub parserContainer(InputStream inputStream) {

		EPub epub = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			epub = new EPub();
			ContainerHandler handler = new ContainerHandler(epub);
			sp.parse(inputStream, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return epub;
	}

	/**
	 * Parses the OPF package document.
	 *
	 * @param inputStream the Input stream which needs to be parsed
	 * @return the OPF document, or null if parsing failed
	 */
	private OPFDocument parserContent(InputStream inputStream) {
		OPFDocument content = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			OPFHandler handler = new OPFHandler();
			sp.parse(inputStream, handler);
			content = handler.getContent();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;

	}

	/**
	 * Reads the Epub file .
	 *
	 * Unzips the Epub file into the cache directory and encrypts the HTML pages.
	 *
	 * @param is the file from the download path of android system
	 * @return always null
	 * @throws ParserException the parser exception
	 */
	private EPub readBook(InputStream is) throws ParserException {
		EPub book = null;
		String rootPath = null;
		try {
			if (!fileflag) {
				ZipInputStream zis = new ZipInputStream(is);
				try {
				ZipEntry entry = null;
				htmlFilePaths = new ArrayList<String>();

				mSecurity = SecurityProvider.getSecurityModule(context, 0);
				String cacheCanonicalPath = cacheDirectory.getCanonicalPath();
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "*****Un Ziping Start******");
				}
				while ((entry = zis.getNextEntry()) != null) {
					try {
						byte[] buffer = new byte[BUFFER];
						int read = -1;

						rootPath = cacheDirectory.getAbsolutePath() + File.separatorChar + entry.getName();
						String entryCanonicalPath = new File(rootPath).getCanonicalPath();
						if (!entryCanonicalPath.equals(cacheCanonicalPath)
								&& !entryCanonicalPath.startsWith(cacheCanonicalPath + File.separator)) {
							throw new IOException("Zip entry is outside of the cache directory: " + entry.getName());
						}
						if (rootPath.endsWith(HTML_SUFFIX) || rootPath.endsWith(SHORT_HTML_SUFFIX) || rootPath.endsWith(XHTML_SUFFIX)) {
							Map loginLevelSetting = BookstoreClient.getInstance(context).getSetting();
							String isLoginLevelEnable = (String) loginLevelSetting.get("loginlevel");
							if (isLoginLevelEnable == null || isLoginLevelEnable.equals("1")) {
								htmlFilePaths.add(rootPath);
							} else {
								Log.d("TAG", "CP flow");
							}
						}

						File iOfflineSDKtFile = new File(rootPath);
						// create directory under root path if does't exist
						if (iOfflineSDKtFile.getParent() != null) {
							File directoryPath = new File(iOfflineSDKtFile.getParent());
							if (!directoryPath.exists()) {
								if (Logger.isDebugLevel()) {
									Logger.debug(getClass(), "Creating Subdirectory" + directoryPath.getAbsolutePath());
								}
								directoryPath.mkdirs();
							}
						}
						if (entry.isDirectory()) {
							// do nothing
						} else {
							FileOutputStream fos = new FileOutputStream(rootPath);
							BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
							try {
								while ((read = zis.read(buffer, 0, BUFFER)) != -1) {
									bos.write(buffer, 0, read);
								}
								bos.flush();
							} finally {
								bos.close();
							}
						}
					} catch (IOException e) {
						if (Logger.isErrorLevel()) {
							Logger.error(getClass(), e.getMessage());
						}
						e.printStackTrace();
						throw new ParserException(e);

					}
				}
				if (!htmlFilePaths.isEmpty()) {
					String randomKey = mSecurity.generateRandomUUIDForBookContent();
					encryptExtractedDirectory(randomKey);
					deleteEpubFileIfExctracted(filepath.getAbsolutePath());
					encryptedUserId = mSecurity.encryptUserId(randomKey);
					mGooglePreferences.setUniqueBookIdentifier(bookId, encryptedUserId);
				} else {
					deleteEpubFileIfExctracted(filepath.getAbsolutePath());
				}
				} finally {
					zis.close();
				}
			}
		} catch (IOException e) {
			throw new ParserException(e);
		}
		return book;
	}

	/**
	 * Parses the book.
	 *
	 * @param cacheDirectory the cache directory
	 * @param bookId the book id
	 * @param filePath the file path
	 * @return the parsed ePub
	 * @throws ParserException the parser exception
	 */
	public EPub parseBook(String cacheDirectory,String bookId,String filePath) throws ParserException {
		this.bookId = bookId;
		//Initializing the Security
		mSecurity = SecurityProvider.getSecurityModule(context, 0);
		//Getting the Random Key
		mSecurity.generateRandomUUIDForBookContent(bookId);
		try {
			Log.d("Path", "Cache Directory - " + cacheDirectory);

			Log.d("Path", "BookId - " + bookId);
			Log.d("Path", "File Flag - " + fileflag);

			if (!fileflag) {
				try {
					readBook(new FileInputStream(filePath));
				} catch (Exception e) {
					e.printStackTrace();
					throw new ParserException(e);
				}
			} 
			File cacheDir = new File(cacheDirectory);

			String containerPath = cacheDir.getAbsolutePath() + File.separatorChar
					+ "META-INF/container.xml";
			Log.d("Path", "Container Path - " + containerPath);
			InputStream is = new FileInputStream(containerPath);

			EPub epub = parserContainer(is);
			if (epub == null) {
				throw new ParserException("Container document could not be parsed");
			}
			String rootPath = cacheDir.getAbsolutePath() + File.separatorChar
					+ epub.getRootFiles().get(0).getRootFolderPath()
					+ File.separatorChar;
			
			Log.d("epub3_jmjk", "String rootFolderPath --  " + rootPath);

			AWSEvents awsEvents = AWSEvents.getInstance(context);

			if(awsEvents!=null && awsEvents.getMobileAnalyticsManager()!=null){
				String []rootPathParts = rootPath.split("/");

				Log.d("AWS","rootFolderPath = "+rootPath);
				Log.d("AWS","setBaseFolder = "+rootPath.split("/"));

				awsEvents.setBaseFolder(rootPathParts[rootPathParts.length-1]);
			}

			String opfPath = cacheDir.getAbsolutePath() + File.separatorChar
					+ epub.getRootFiles().get(0).getFullPath();
			Log.d("Path", "OPX Path - " + opfPath);
			epub.setContent(parserContent(new FileInputStream(opfPath)));
			if (epub.getContent() == null) {
				throw new ParserException("Package document could not be parsed");
			}

			List<Item> items = epub.getContent().getManifest().getItems();
			for (Item item : items) {
				String mediaOverlay = item.getMediaOverlay();
				if (mediaOverlay != null) {
					for (Item itemSmil : items) {
						if (mediaOverlay.equals(itemSmil.getId())) {
							parseSmil(item, rootPath + itemSmil.getHref());
						}
					}
				}
			}

			String ncxFileName = epub.getContent().getManifest().getNCXFilename();
			String ncxPath = cacheDir.getAbsolutePath()
					+ File.separatorChar
					+ epub.getRootFiles().get(0).getRootFolderPath()
					+ File.separatorChar
					+ ncxFileName;

			if (ncxFileName != null) {
				Ncx navigator = null;
				try{
					navigator = parseNCX(new FileInputStream(ncxPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				epub.setNavigator(navigator);
			}

			try {
				String fixedLayoutPath = cacheDir.getAbsolutePath()
						+ File.separatorChar
						+ "META-INF/com.apple.ibooks.display-options.xml";

				FileInputStream fixedLayoutStream = new FileInputStream(fixedLayoutPath);
				parseFixedLayout(fixedLayoutStream, epub);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			}

			return epub;

		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException("NCX File Not Available", e);

		}

	}


	/**
	 * Reads the epub file at the given path.
	 *
	 * @param path Path of the epub file
	 * @return always null
	 * @throws ParserException the parser exception
	 */
	public EPub read(String path) throws ParserException {
		EPub epub = null;
		try {
			InputStream iS = new FileInputStream(path);
			epub = readBook(iS);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ParserException(e);

		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(e);

		}
		return epub;
	}

	/**
	 * Extracts a password protected Epub file into the cache directory.
	 *
	 * @param path  of the ePub file from the download path of android system
	 * @param key the key
	 * @param isTwoFactorAuth the is two factor auth
	 * @return always null
	 * @throws ParserException the parser exception
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public EPub readPasswordProtectedEpub(String path, String key, boolean isTwoFactorAuth) throws ParserException {

		Log.d("ENC_KEY", "Received encrypted book key");
		String bookPwd = key;
		String decryptedBookPwd = DecryptionTool.decryptRetailUserString(bookPwd);
		if (decryptedBookPwd.contains(" ")) {
			decryptedBookPwd = decryptedBookPwd.replaceAll("\\s", "");
		}
		Log.i("BookPWD", "Book Password decrypted");

		//Initializing the Array which will Contain the paths for all the Book Pages
		htmlFilePaths = new ArrayList<>();

		//Initializing the Security
		mSecurity = SecurityProvider.getSecurityModule(context, 0);

		EPub epub = null;

		try {
			File passwordProtectedEpub = new File(path);

			Cipher cipher = cipherInstance();
			ZipFile zipFile = new ZipFile(passwordProtectedEpub, cipher);

			if (zipFile.isEncrypted()) {
				zipFile.setPassword(decryptedBookPwd);
			}

			zipFile.extractAll(cacheDirectory.getAbsolutePath(), isTwoFactorAuth);
			//Collecting the paths of the extracted HTML pages
			traverse(cacheDirectory);

			String epub_path = context.getExternalFilesDirs(null)[0].getAbsolutePath() + "/";
			//Deleting the extracted Epub File
			if(!htmlFilePaths.isEmpty())
				deleteEpubFileIfExctracted(epub_path + bookId+".epub");
			else
				deleteEpubFileIfExctracted(epub_path + bookId+".epub");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e);
		}
		return epub;
	}

	public void traverse(File dir)	{
		if(dir.exists()) {
			File listFile [] = dir.listFiles();
			for(int i=0;i<listFile.length;i++) {
				if(listFile[i].isDirectory()) {
					traverse(listFile[i]);
				} else {
					String rootPath = listFile[i].getAbsolutePath();
					if (rootPath.endsWith(HTML_SUFFIX) || rootPath.endsWith(SHORT_HTML_SUFFIX) || rootPath.endsWith(XHTML_SUFFIX)) {
						Map loginLevelSetting = BookstoreClient.getInstance(context).getSetting();
						String isLoginLevelEnable = (String) loginLevelSetting.get("loginlevel");
						if (isLoginLevelEnable != null && !isLoginLevelEnable.equals("2") && !isLoginLevelEnable.equals("3")) {
							htmlFilePaths.add(rootPath);
							Log.d("PATH_FILE",rootPath);
						}
					}
				}
			}
		}
	}
}
