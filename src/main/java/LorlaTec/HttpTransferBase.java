/*
 * Shared HTTP transfer machinery for the subclasses. It picks the local file or stream, resumes
 * from StartByte and Range, encrypts or decrypts bodies, uploads in fixed-size chunks, tracks
 * progress percentages, holds request headers and cookies, and keeps raw request/response logs. A
 * typical request calls startTransfer* to register the target with the base class and start
 * progress, then performRequest, which runs executeRequest and hands the body to the abstract
 * handleResponse or handleErrorResponse. After that come finishTransfer and restartTransfer.
 * Base-class events reach advanceProgress: fireStartTransfer passes -1, fireTransfer passes the
 * byte count and fireEndTransfer passes -2, which moves progressState through its upload or
 * download states.
 */
package LorlaTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class HttpTransferBase extends TransferBase{
	/**
	 * readResponseText checks for this prefix on the response body and skips it, so the decoded
	 * text does not begin with these bytes.
	 */
	public static final byte[] utf8Bom = new byte[]{(byte)0xef,(byte)0xbb,(byte)0xbf};

	/**
	 * The file name and the two streams exclude each other: a non-empty file name nulls both
	 * streams, and setting either stream to non-null clears the file name.
	 */
	protected LocalFileName localFile = new LocalFileName();
	protected boolean overwrite;
	/**
	 * Set only when the owner implements TransferListener; every fire* method and notifyProgress
	 * checks it for null, so any other owner gets no events.
	 */
	private TransferListener listener = null;
	protected OutputStream outputStream = null;
	protected InputStream inputStream = null;
	/**
	 * Offset already transferred. uploadData advances it chunk by chunk and sets it back to 0 at
	 * the end, and buildRangeHeader adds it to the start of Range.
	 */
	protected long startByte;
	protected TextBuffer range = new TextBuffer();
	protected int progressStep;
	protected Vector requestHeaders = new Vector();
	protected Vector requestCookies = new Vector();
	protected boolean debug;
	/**
	 * Chunk counters are only meaningful while uploadData runs and are zeroed when it finishes.
	 */
	private int totalChunks;
	private int currentChunk;
    /**
     * Set by interrupt() and consumed once by checkInterrupted().
     */
    private boolean interrupted;
	protected boolean ignoreRange;
	protected TextBuffer extraHeaders = new TextBuffer();
	/**
	 * 0 means idle: finishProgress sets it and advanceProgress ignores events in that state.
	 * States 1 and 3 mean progress has started but nothing is reported yet.
	 */
	private int progressState;
	/**
	 * progressBase + progressDelta is the completed count: the base holds startByte in absolute
	 * mode or a folded earlier pass, and the delta holds the bytes of the current pass.
	 */
	private long progressBase;
	private int lastPercent;
	private long progressDelta;
	protected boolean progressAbsolute;
	/**
	 * Nesting count for beginProgress; only the outermost call initializes the progress fields.
	 */
	private int progressDepth;
	protected boolean useCompression;
	/**
	 * Passed to super.setDataLimit by applyStartOffset(true); restartTransfer passes 0 instead.
	 */
	protected long transferredDataLimit;
	/**
	 * -1 means the total size is unknown, and computeProgressPercent then returns -1.
	 */
	private long progressTotal;
	/**
	 * When true, fireTransfer clears the response body on each event, so the data reaches only the
	 * listener.
	 */
	private boolean allowTransferEventOnly;
	protected boolean accumulatePages;
	/**
	 * An encrypted download is written here first; finishTransfer decrypts it into the local file
	 * or the data buffer, then deletes it and clears this name.
	 */
	protected TextBuffer downloadTempFile = new TextBuffer();
	protected TextBuffer encryptionIV = new TextBuffer();
	protected TextBuffer encryptionKey = new TextBuffer();
	protected int encryptionAlgorithm;
	protected TextBuffer encryptionPassword = new TextBuffer();
	protected TextBuffer tempPath = new TextBuffer();
	protected boolean usePlatformHash;
	protected TextBuffer rawRequest = new TextBuffer();
	protected int fragmentSize;
	protected TextBuffer rawResponse = new TextBuffer();
	
	/**
	 * A non-listener owner is still accepted and simply receives no events.
	 */
	public HttpTransferBase( Object owner, Object key ){
		super( owner, key );
		if( owner instanceof TransferListener )
			listener = (TransferListener)owner;
		initialize();
	}
	
	/**
	 * Shared by the constructor and reset(). progressDepth is zeroed just before endProgress,
	 * whose decrement to -1 falls into the full reset, so every progress field starts idle.
	 */
	private void initialize(){
		accumulatePages = true;
		debug = false;
		outputStream = null;
		transferredDataLimit = 0;
		encryptionAlgorithm = 0;
		totalChunks = 0;
		currentChunk = 0;
		fragmentSize = 0xa00000;
		interrupted = false;
		overwrite = false;
		progressAbsolute = true;
		progressDepth = 0;
		progressStep = 1;
		ignoreRange = false;
		startByte = 0;
		inputStream = null;
		usePlatformHash = true;
		useCompression = false;
		endProgress();
		clearRawLogs();
		setBufferSize( 1048576 );
		downloadTempFile.clear();
		encryptionIV.clear();
		encryptionKey.clear();
		encryptionPassword.clear();
		localFile.clear();
		requestHeaders.clear();
		requestCookies.clear();
		range.clear();
		extraHeaders.clear();
		tempPath.clear();
		super.config("AlwaysFireStartTransfer=True");
		allowTransferEventOnly = false;
		this.textCodec.setEncodeCharset("utf-8");
		this.textCodec.setDecodeCharset("utf-8");
	}

	public int getEncryptionAlgorithm(){
		return encryptionAlgorithm;
	}

	/**
	 * Accepts the same 0 to 12 indexes that createCipher maps to cipher classes.
	 */
	public void setEncryptionAlgorithm( int value ){
		if( value < 0 || value > 12 )
			throw new ExceptionMessages( 202, "Invalid encryption algorithm." );
		encryptionAlgorithm = value;
	}
	
	public String getEncryptionIV(){
		return encryptionIV.toString();
	}

	public void setEncryptionIV( String value ){
		encryptionIV.set( value );
	}

	public String getEncryptionKey(){
		return encryptionKey.toString();
	}

	public void setEncryptionKey( String value ){
		encryptionKey.set( value );
	}

	public String getEncryptionPassword(){
		return encryptionPassword.toString();
	}

	public void setEncryptionPassword( String value ){
		encryptionPassword.set( value );
	}

	public int getFragmentSize(){
		return fragmentSize;
	}

	/**
	 * Chunk size for uploadData and readChunk; also the divisor for totalChunks.
	 */
	public void setFragmentSize( int value ){
		if( value < 1 || value > Integer.MAX_VALUE )
			throw new ExceptionMessages( 202, "Valid values for FragmentSize are 1 to 2147483647, inclusive." );
		fragmentSize = value;
	}
	
	@Override
	public String getFileName(){
		return getLocalFile();
	}
	
	@Override
	public void setFileName( String value ){
		localFile.set( value );
		if( localFile.length() != 0 ){
			setOutputStream( (OutputStream)null );
			setInputStream( (InputStream)null );
		}
	}

	public String getLocalFile(){
		return localFile.get();
	}
	
	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	
	public int getProgressStep() {
		return progressStep;
	}

	/**
	 * reportProgress reports only when the percentage has advanced by at least this step; with 0
	 * any non-decreasing percentage is reported.
	 */
	public void setProgressStep( int value ) {
		if( value < 0 || value > 99 )
			throw new ExceptionMessages( 202, "Valid values for ProgressStep are 0 to 99, inclusive." );			
		progressStep = value;
	}

	public long getStartByte() {
		return startByte;
	}

	/**
	 * Negative offsets are clamped to 0 rather than rejected.
	 */
	public void setStartByte(long startByte) {
		if( startByte < 0 )
			startByte = 0;
		this.startByte = startByte;
	}
	
	@Override
	public void reset(){
		super.reset();
		super.setDataLimit( 0 );
		initialize();
	}
	
	@Override
	protected String getProperty( PropertyRequest request ) throws ExceptionMessages{
		if( request.isNamed( "AccumulatePages" ) ){
			if( request.isGet() )
				return accumulatePages?"True":"False";
			accumulatePages = request.getBooleanValue();
		}
		else if( request.isNamed( "AllowTransferEventOnly" ) ){
			if( request.isGet() )
				return allowTransferEventOnly ? "True" : "False";
			allowTransferEventOnly = request.getBooleanValue();
		}
		else if( request.isNamed( "DownloadTempFile" ) ){
			if( request.isGet() )
				return downloadTempFile.toString();
			downloadTempFile.set( request.getValue() );
		}
		else if( request.isNamed( "EncryptionIV" ) ){
			if( request.isGet() )
				return getEncryptionIV();
			setEncryptionIV( request.getValue() );
		}
		else if( request.isNamed( "EncryptionKey" ) ){
			if( request.isGet() )
				return getEncryptionKey();
			setEncryptionKey( request.getValue() );
		}
		else if( request.isNamed( "FragmentSize" ) ){
			if( request.isGet() )
				return "" + getFragmentSize();
			setFragmentSize( request.getIntValue() );
		}
		else if( request.isNamed( "Interrupt" ) ){
			if( request.isGet() )
				interrupt();
		}
		else if( request.isNamed( "ProgressAbsolute" ) ){
			if( request.isGet() )
				return progressAbsolute ? "True" : "False";
			progressAbsolute = request.getBooleanValue();
		}
		else if( request.isNamed( "ProgressStep" ) ){
			if( request.isGet() )
				return "" + getProgressStep();
			setProgressStep( request.getIntValue() );
		}
		else if( request.isNamed( "RawRequest" ) || request.isNamed( "FullRequest" ) ){
			if( !isTransferredRequestOn() )
				throw new ExceptionMessages( 602, "You must set TransferredRequest to On first." );		
			if( request.isGet() )
				return rawRequest.toString();
		}
		else if( request.isNamed( "RawResponse" ) || request.isNamed( "FullResponse" ) ){
			if( !isTransferredRequestOn() )
				throw new ExceptionMessages( 602, "You must set TransferredRequest to On first." );		
			if( request.isGet() )
				return rawResponse.toString();
		}
		else if( request.isNamed( "TempPath" ) ){
			if( request.isGet() )
				return tempPath.toString();
			tempPath.set( request.getValue() );
		}
		else if( request.isNamed( "TransferredDataLimit" ) ){
			if( request.isGet() )
				return "" + transferredDataLimit;
			transferredDataLimit = request.getLongValue();
		}
		else if( request.isNamed( "UsePlatformHash" ) ){
			if( request.isGet() )
				return usePlatformHash ? "True" : "False";
			usePlatformHash = request.getBooleanValue();
		}
		else
			return super.getProperty( request );
		return "";
	}	
	
    @Override
    public void interrupt(){    	
    	interrupted = true;
        super.interrupt();
    }
    
	@Override
	public void setOutputStream( OutputStream outputStream ){
		this.outputStream = outputStream;
		if( this.outputStream != null )
			localFile.clear();
	}

	@Override
	public void setInputStream( InputStream inputStream ){
		this.inputStream = inputStream;
		if( this.inputStream != null )
			localFile.clear();
	}
	
    /**
     * The flag is cleared before throwing, so a single interrupt aborts only one operation.
     * performRequest rethrows code 301 without passing any error body on.
     */
    protected void checkInterrupted(){
        if( interrupted ){
            interrupted = false;
            throw new ExceptionMessages( 301, "Interrupted." );
        }
    }

	/**
	 * Codes match writeActionName. performRequest later sends 7 and 8 as code 5 with a custom
	 * method name.
	 */
	protected int parseAction( String action, int defaultAction ){
		if( compareText( "GET", action ) == 0 )
			return 1;
		if( compareText( "POST", action ) == 0 )
			return 2;
		if( compareText( "HEAD", action ) == 0 )
			return 3;
		if( compareText( "PUT", action ) == 0 )
			return 5;
		if( compareText( "DELETE", action ) == 0 )
			return 6;
		if( compareText( "PATCH", action ) == 0 )
			return 7;
		if( compareText( "MOVE", action ) == 0 )
			return 8;
		return defaultAction;
	}
	
	/**
	 * Any code without a name here, including 4, throws 202.
	 */
	protected void writeActionName( int action, TextBuffer value ){
		switch( action ){
			case 1:
				value.set( "GET" );
				break;
			case 2:
				value.set( "POST" );
				break;
			case 3:
				value.set( "HEAD" );
				break;
			case 5:
				value.set( "PUT" );
				break;
			case 6:
				value.set( "DELETE" );
				break;
			case 7:
				value.set( "PATCH" );
				break;
			case 8:
				value.set( "MOVE" );
				break;
			default:
				throw new ExceptionMessages( 202, "Invalid HTTP action." );
		}
	}
	
	/**
	 * A negative bookmark, as returned by markUploadStream when there is no stream, makes this a
	 * no-op.
	 */
	protected void resetUpload( long bookmark ){
		if( inputStream != null && bookmark >= 0 )
			try{
				inputStream.reset();
			}
			catch( IOException ex ){
				throw new ExceptionMessages( 612, ExceptionMessages.describe(ex) );
			}					
	}
	
	/**
	 * Returns -1 without a stream, or 0 after marking. The read limit is available()+1: with 500
	 * bytes available the limit is 501, so reset stays valid after those bytes are read.
	 */
	protected long markUploadStream(){
		if( inputStream == null )
			return -1;
		if( !inputStream.markSupported() )
			throw new ExceptionMessages( 612, "Upload stream must support mark() and reset()." );
		try{
			inputStream.mark( inputStream.available() + 1 );
		}
		catch( Exception ex ){
			throw new ExceptionMessages( 612, ExceptionMessages.describe(ex) );
		}					
		return 0;
	}
	
	/**
	 * true restores the configured transfer limit; false, used by restartTransfer, sets it to 0.
	 */
	protected void applyStartOffset( boolean restoreOld ){
		super.setDataLimit( restoreOld ? transferredDataLimit : 0 );
	}

	/**
	 * Any one of password, IV or key turns encryption on.
	 */
	protected boolean hasEncryption(){
		return encryptionPassword.length() > 0 || encryptionIV.length() > 0 || encryptionKey.length() > 0;
	}
	
	/**
	 * When encrypting, source is the output file and input is taken from the stream, else
	 * non-empty dest data, else the local file. When decrypting, source is the input file and
	 * output goes to the local file or into dest. A password takes precedence over the hex key and
	 * IV.
	 */
	protected void processCrypt( String source, boolean encrypt, DataBuffer dest, InputStream stream ){
		if( dest == null && textLength( getLocalFile() ) == 0 )
			throw new ExceptionMessages( 508, "Must provide either a file or data to encrypt/decrypt." );

		Encryptor encryptor = new Encryptor( null, context );
		if( encrypt ){
			encryptor.setOverwrite( true );
			encryptor.setOutputFile( source );
			if( stream != null ){
				encryptor.setCloseInput( isCloseStreams() );
				encryptor.setInputStream( stream );
			}
			else if( dest != null && dest.getLength() > 0 )
				encryptor.setInputData( dest.getBytes() );
			else
				encryptor.setInputFile( getLocalFile() );
		}
		else{
			encryptor.setInputFile( source );
			if( textLength( getLocalFile() ) > 0 ){
				encryptor.setOverwrite( isOverwrite() );
				encryptor.setOutputFile( getLocalFile() );
			}
		}
		encryptor.setAlgorithm( encryptionAlgorithm );

		if( encryptionPassword.length() > 0 )
			encryptor.setPassword( encryptionPassword.toString() );
		else{
			TextBuffer iv = new TextBuffer();
			TextBuffer key = new TextBuffer();
			// Malformed hex yields empty bytes here rather than an error, because decodeHex
			// swallows the failure.
			decodeHex( encryptionIV.getBytes(), iv );
			decodeHex( encryptionKey.getBytes(), key );
			encryptor.setIv( iv.getBytes() );
			encryptor.setKey( key.getBytes() );
		}
		if( encrypt )
			encryptor.encrypt();
		else{
			encryptor.decrypt();
			// dest cannot be null here: the check at the top throws when dest is null and no local
			// file is set.
			if( textLength( getLocalFile() ) == 0 )
				dest.setBytes( encryptor.getOutputData() );
		}
	}

	/**
	 * Flushes only a DecryptOutputStream, and only when isCloseStreams() is false.
	 * resetRequestState calls it on the stream it captured just before detaching it from the base
	 * class.
	 */
	private void flushDecryptStream( OutputStream stream ){
		if( stream != null && stream instanceof DecryptOutputStream && !isCloseStreams() ){
			try{
				stream.flush();
			}
			catch( Exception ex ){
				throw new ExceptionMessages( ex, 2801, "Error during decryption." );
			}
		}
	}

	/**
	 * The index chooses the cipher class, with the key and IV taken from generateKeyAndIV. The RSA
	 * constructor's CipherException is rethrown as code 2801, like an out-of-range index.
	 */
	protected BlockCipherBase createCipher(){
		TextBuffer key = new TextBuffer();
		TextBuffer iv = new TextBuffer();
		generateKeyAndIV( key, iv );
		if( encryptionAlgorithm == 0 )
			return new AesCipher( key.getBytes(), iv.getBytes(), 1, 2, 128 );
		else if( encryptionAlgorithm == 1 )
			return new BlowfishCipher( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 2 )
			return new TwofishCipher( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 3 )
			return new BlockCipherStream( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 4 )
			return new TripleDesCipher( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 5 )
			return new Rc4Cipher( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 6 )
			return new Rc2Cipher( key.getBytes(), iv.getBytes(), 1, 2 );
		else if( encryptionAlgorithm == 7 )
			return new EncryptorImpl( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 8 )
			return new CastCipher( key.getBytes(), iv.getBytes(), 1, 2, 64 );
		else if( encryptionAlgorithm == 9 )
			return new ThreefishCipher( key.getBytes(), iv.getBytes(), 1, 2, 128 );
		else if( encryptionAlgorithm == 10 )
			return new ChaChaCipher( key.getBytes(), iv.getBytes(), 1, 2, CipherVariant.STANDARD, 128 );
		else if( encryptionAlgorithm == 11 )
			return new XorCipher( key.getBytes(), iv.getBytes(), 1, 2, 0 );
		else if( encryptionAlgorithm == 12 )
			try{
				return new RsaCipher( key.getBytes(), iv.getBytes(), 1, 2, 0, 20, 1 );
			}
			catch( CipherException ex ){
				throw new ExceptionMessages( 2801, ExceptionMessages.describe( ex ) );
			}
		else
			throw new ExceptionMessages( 2801, "Error when creating decryptor." );
	}

	/**
	 * The hex key and IV are used only when both are set; otherwise both are derived from the
	 * password. Sizes come from an Encryptor set to the same algorithm, e.g. a key size of 256
	 * bits gives a 32-byte key.
	 */
	protected void generateKeyAndIV( TextBuffer key, TextBuffer iv ){
		KeyGenerator generator = new KeyGenerator();
		if( encryptionKey.length() > 0 && encryptionIV.length() > 0 ){
			decodeHex( encryptionKey.getBytes(), key );
			decodeHex( encryptionIV.getBytes(), iv );
		}
		else{
			Encryptor encryptor = new Encryptor( null, context );
			encryptor.setAlgorithm( encryptionAlgorithm );

			byte[] k = new byte[encryptor.getKeySize() / 8];
			byte[] v = new byte[encryptor.ivLength( encryptor.getBlockSize() )];				
			generator.setPassword( encryptionPassword.toString() );
			try{
				generator.deriveKeyAndIv( 10, k, v, false );
				key.setBytes( k );
				iv.setBytes( v );
			}
			catch( Exception ex ){
				throw new ExceptionMessages( 2801, "Error when generating Key and IV." );
			}
		}
	}
	
	/**
	 * Invalid hex is not reported: dest receives emptyData instead.
	 */
	protected void decodeHex( byte[] hex, TextBuffer dest ){
		HexCodec codec = new HexCodec( null, context );
		codec.setEncode( false );
		codec.setInput( hex );
		codec.setFormat( HexCodec.FORMAT_HEX );
		try{
			codec.convert();
		}
		catch( ExceptionMessages ex ){
			dest.setBytes( emptyData );
			return;
		}				
		dest.setBytes( codec.getOutput() );
	}		

	/**
	 * Creates an empty file only when dataChannels[1] recorded zero length, so a response with no
	 * body still leaves the named file behind.
	 */
	protected void createLocalFile(){
		if( dataChannels[1].length == 0 ){
			try{
				new File( getLocalFile() ).createNewFile();
			}
			catch( IOException e ){
				throw new ExceptionMessages( 611, ExceptionMessages.describe( e ) );
			}
		}
	}

	/**
	 * Null or empty names and delete failures are ignored.
	 */
	protected void deleteFile( String file ){
		if( file == null || file.length() == 0 )
			return;
		try{
			new File( file ).delete();
		}
		catch( Exception ex ){
		}
	}
	
	/**
	 * Creates the temporary file under tempPath and stores its absolute path in dir.
	 */
	protected void makeTempFilePath( TextBuffer dir ){
		dir.set( PathUtils.createTempFile( tempPath.toString() ).getAbsolutePath() );
	}
	
	/**
	 * Returns 0 for an empty name.
	 */
	protected long getFileSize( String file ){
		if( textLength( file ) > 0 )
			return new File( file ).length();
		else
			return 0;
	}
	
	/**
	 * Checks the stream first, then the local file, then in-memory data. For a FileInputStream it
	 * returns the remaining bytes, e.g. channel size 1000 at position 200 gives 800; other streams
	 * report available(). An IOException yields 0.
	 */
	protected long getUploadSize( DataBuffer data ){
		if( inputStream != null ){
			try{
				if( inputStream instanceof FileInputStream ){
					FileInputStream fs = (FileInputStream)inputStream;
					return fs.getChannel().size() - fs.getChannel().position();
				}
				else
					return inputStream.available();
			}
			catch( IOException e ){
				return 0;
			}
		}
		else if( localFile.length() != 0 )
			return new File( getLocalFile() ).length();
		else if( data != null && data.getLength() != 0 )
			return data.getLength();
		else
			return 0;
	}
	
	/**
	 * Only a non-empty local file name is checked; streams and data are not.
	 */
	protected void checkLocalFileExists(){
		if( localFile.length() > 0 && !new File( getLocalFile() ).exists() )
			throw new ExceptionMessages( 611, "Cannot open file \"" + getLocalFile() + "\" for reading." );
	}

	/**
	 * Refuses only a fresh download over an existing file. With StartByte > 0 or a Range other
	 * than "0-" (when not ignored), the file is kept for appending.
	 */
	protected void checkOverwrite(){
		if( localFile.length() > 0 ){
			boolean fileExists = new File( getLocalFile() ).exists();
			if( !overwrite && fileExists && startByte == 0
					&& ( ignoreRange || range.length() == 0 || range.isText( "0-" ) ) )
				throw new ExceptionMessages( 608, "LocalFile exists and Overwrite is set to False." );
		}				
	}

	/**
	 * Writes a Range header value into output, which is also used as scratch space. Examples:
	 * StartByte 0 with Range "10-20" gives "bytes=10-20"; StartByte 5 with Range "10-20" gives
	 * "bytes=15-20"; StartByte 5 with no Range gives "bytes=5-". With StartByte 15 and Range
	 * "0-10", start 15 >= end 10 and it throws.
	 */
	protected void buildRangeHeader( TextBuffer output ){
		output.clear();
		if( startByte <= 0 && range.length() > 0 ){
			output.set( "bytes=" );
			output.append( range.toString() );
		}
		else if( startByte > 0 ){
			long start = startByte;
			long end = -1;
			if( range.length() > 0 ){
				int dash = range.indexOf( '-' );
				// With StartByte > 0, a Range with no dash, or a suffix form starting with '-',
				// cannot be offset and is rejected.
				if( dash <= 0 )
					throw new ExceptionMessages( 202, "The Range property's value is not formatted correctly." );
		
				output.appendBuffer( range );
				output.keepRange( 0, dash );
				start += output.toLong();
				if( range.length() > dash + 1 ){
					output.set( range.substringFrom( dash + 1 ) );
					end = output.toLong();
					if( start >= end )
						throw new ExceptionMessages( 202, "The StartByte property must be less than the size of the byte range specified by the Range property." );
				}
			}
			output.set( "bytes=" );
			output.append( start );
			output.append( '-' );
			if( end > -1 )
				output.append( end );
		}
	}

	/**
	 * Resuming means StartByte > 0 or a non-ignored Range other than "0-". Plain downloads then
	 * append to the local file, and encrypted ones append to the named temp file; resuming an
	 * encrypted download into a stream is refused.
	 */
	protected void handleResume(boolean processEncrypt){
		if( startByte > 0 ||
				!ignoreRange && range.length() > 0 && !range.isText( "0-" ) ){
			if( processEncrypt && hasEncryption() ){
				if( outputStream != null )
					throw new ExceptionMessages( 609, "Resuming a download of an encrypted file to a stream is not supported." );
				if( downloadTempFile.length() > 0 )
                    setAppend(true);
			}
			else if( localFile.length() > 0 )
                setAppend(true);
		}		
	}
	
	/**
	 * A size of -1 leaves the progress total unknown until advanceProgress fills it in state 3.
	 */
	protected void startTransfer( boolean processEncrypt ){
		startTransferAt(processEncrypt, -1);
	}
	
	protected void startTransferAt( boolean processEncrypt, long size ){
		startTransferWith(processEncrypt, size, true);
	}
	
	/**
	 * The overwrite check runs before the target is registered with the base class. Encrypted
	 * output goes either through a DecryptOutputStream wrapping the caller's stream or into the
	 * temp file; otherwise the stream or the file is passed on unchanged.
	 */
	protected void startTransferWith( boolean processEncrypt, long size, boolean beginProcess ){
		if( outputStream == null && localFile.length() > 0 )
			checkOverwrite();
			
		applyStartOffset( true );

		if( processEncrypt && hasEncryption() ){
			if( outputStream != null )
                super.setOutputStream(new DecryptOutputStream( outputStream, createCipher() ) );
			else{
				// A temp file is generated only for a fresh download, because a resumed encrypted
				// download must append to the partial temp file named earlier.
				if( downloadTempFile.length() == 0 ){
					if( startByte > 0 ||
							!ignoreRange && range.length() > 0 && !range.isText( "0-" ) )
						throw new ExceptionMessages( 610, "DownloadTempFile must be specified when resuming download of an encrypted file." );
					makeTempFilePath( downloadTempFile );
				}
				super.setFileName(downloadTempFile.toString());
			}
		}
		else if( outputStream != null )
			super.setOutputStream( outputStream );
		else if( localFile.length() > 0 )
			super.setFileName(getFileName());
        
        // With beginProcess false the caller manages progress itself.
        if(beginProcess)
        	startProgress( size );
	}

	/**
	 * Clears progress, append mode, the data limit and the per-request headers, cookies and
	 * targets, so the next request on this object starts clean.
	 */
	protected void restartTransfer(){
		endProgress();
		setAppend(false);

		applyStartOffset(false);

		resetRequestState();
	}

	protected void finishTransfer( DataBuffer data, boolean processEncrypt ){
		// Without temp-file decryption and without a stream, the body goes into data when no file
		// is named, or the file is created if nothing was received.
		if( (!processEncrypt || downloadTempFile.length() == 0) && outputStream == null ){
			if( localFile.length() == 0 )
				fillBody( data );
			else
				createLocalFile();
		}

		// Decrypts the temp file into the local file or into data, then removes it so the next
		// transfer makes a new one.
		if( processEncrypt && downloadTempFile.length() > 0 ){
			processCrypt( downloadTempFile.toString(), false, data, null );
			deleteFile( downloadTempFile.toString() );
			downloadTempFile.clear();
		}
	}
	
	/**
	 * Returns true when there is nothing to upload. dataStr is passed to setUploadFile as a path
	 * and takes precedence over the stream and the local file.
	 */
	protected boolean prepareInput( String dataStr ){
		if( textLength( dataStr ) > 0 )
			super.setUploadFile( dataStr );
		else if( inputStream != null )
			super.setInputStream( inputStream );
		else if( localFile.length() > 0 )
			super.setUploadFile( getLocalFile() );
		else
			return true;
		return false;
	}
	
	/**
	 * clen is the smaller of fragmentSize and the bytes left: with size 25, fragment 10 and
	 * startByte 20, clen is 5. In-memory data is taken from offset startByte; otherwise the loop
	 * reads until clen bytes arrive, and an early end of stream is an error.
	 */
	private void readChunk( InputStream stream, DataBuffer data, boolean isFileInput, long size, DataBuffer chunk ){
		int clen = (int)( size - startByte > fragmentSize ? fragmentSize : size - startByte );
		if( inputStream == null && !isFileInput )
			chunk.setBytes( data.at( (int)startByte ), clen );
		else{
			chunk.allocate( clen );
			int l = clen;			
			while( l > 0 ){
				try{
					int n = stream.read( chunk.array(), clen - l, l );
					if( n < 0 )
						throw new IOException( "Unexpected end of data." );
					l -= n;
				}
				catch( IOException ex ){
					chunk.clear();
					// The error code tells file failures (611) from stream failures (612).
					if( isFileInput )
						throw new ExceptionMessages( 611, "Error when reading file: " + ExceptionMessages.describe( ex ) );
					else
						throw new ExceptionMessages( 612, "Error when reading stream: " + ExceptionMessages.describe( ex ) );
				}
			}
		}
	}

	/**
	 * Sends the upload in chunks from startByte to size. For size 0 it only reports 0 then 100
	 * percent and ignores listener exceptions. Files are opened and skipped to startByte here, and
	 * streams are skipped forward.
	 */
	protected void uploadData( long size, DataBuffer data, String dataStr ){
		if( size == 0 ){
			try{
				notifyProgress( 0, 0, 0, 0 );
			}
			catch( Exception ex ){
			}
			try{
				notifyProgress( 0, 0, 0, 100 );
			}
			catch( Exception ex ){
			}
			return;
		}
		FileInputStream fs = null;
		boolean fileInput = false;
		if( textLength( dataStr ) > 0 || inputStream == null && localFile.length() > 0 ){ //upload from file
			String file = textLength( dataStr ) > 0 ? dataStr : getLocalFile();
			try{
				fs = new FileInputStream( file );
				if( startByte > 0 ) //resume
					fs.skip( startByte );
			}
			catch( Exception ex ){
				if( fs != null )
					try{
						fs.close();
					}
					catch( IOException e ){
					}
				throw new ExceptionMessages( 611, "Cannot open file \"" + file + "\" for reading." );
			}	
			fileInput = true;
		}
		else if( inputStream != null && startByte > 0 ){ //resume from stream
			try{
				// skipNBytes throws if the stream ends before StartByte, which is reported as 612.
				inputStream.skipNBytes( startByte );
			}
			catch( Exception ex ){
				throw new ExceptionMessages( 612, "Could not seek upload stream to StartByte." );
			}
		}

		// Rounds up: size 25 with fragment 10 gives 2 + 1 = 3 chunks; startByte 12 starts
		// currentChunk at 1.
		totalChunks = (int)( size / fragmentSize ) + (int)( ( size % fragmentSize == 0 ) ? 0 : 1 );
		currentChunk = (int)( startByte / fragmentSize );

		if( startByte < size ){
			beginProgress( size );
			try{
				DataBuffer chunk = new DataBuffer();
				while( startByte < size ){
					readChunk( fileInput ? fs : inputStream, data, fileInput, size, chunk );
					
					// The hook sees the chunk before startByte moves past it.
					onChunkSent( chunk, size );
					startByte += chunk.getLength();
					
					currentChunk++;
					// onProgressStep signals an abort through this one-element array.
					boolean[] abort = new boolean[] { false };
					onProgressStep( currentChunk, totalChunks, abort );
					if( abort[0] )
						throw new ExceptionMessages( 606, "Upload was aborted by user." );
				}
			}
			catch( ExceptionMessages ex ){
				if( fileInput )
					try{
						fs.close();
					}
					catch( IOException e ){
					}
				throw ex;
			}
			finally{
				endProgress();
			}
		}

		// Zeroed so a following upload starts at offset 0 unless StartByte is set again.
		startByte = 0;
		totalChunks = 0;
		currentChunk = 0;

		if( inputStream != null && isCloseStreams() )
			try{
				inputStream.close();
			}
			catch( Exception ex ){
				throw new ExceptionMessages( 612, "Error when closing stream: " + ExceptionMessages.describe( ex ) );
			}
		if( fileInput )
			try{
				fs.close();
			}
			catch( IOException ex ){
				throw new ExceptionMessages( 611, "Error when closing file: " + ExceptionMessages.describe( ex ) );
			}
	}

	/**
	 * Empty hook; its second argument receives the total upload size.
	 */
	protected void onChunkSent( DataBuffer chunk, long chunkSize ){
	}

	/**
	 * Returns -1 for an unknown total and truncates otherwise, e.g. 333 of 1000 gives 33. Zero
	 * progress counts as 100 only for an empty total once the start has been reported (state 2 or
	 * 4).
	 */
	private int computeProgressPercent(){
		long completed = progressBase + progressDelta;
		if( progressTotal == -1 )
			return -1;
		else if( completed == 0 )
			return ( progressTotal == 0 && ( progressState == 2 || progressState == 4 ) ) ? 100 : 0;
		else if( completed == progressTotal )
			return 100;
		else
			return (int)( completed / (double)progressTotal * 100 );
	}

	/**
	 * Used for downloads. A negative size keeps the -1 total that endProgress set. In relative
	 * mode the total excludes startByte: used 1000 with startByte 400 gives 600.
	 */
	protected void startProgress( long used ){
		endProgress();
		progressBase = progressAbsolute ? startByte : 0;
		progressDelta = 0;
		if( used >= 0 ){
			progressTotal = used;
			if( !progressAbsolute )
				progressTotal -= startByte;
		}
		progressState = 3;
	}

	/**
	 * Only the outermost call resets and initializes the fields; nested calls only deepen the
	 * count.
	 */
	protected void beginProgress( long total ){
		if( progressDepth == 0 ){
			endProgress();
			progressDepth++;
			progressBase = progressAbsolute ? startByte : 0;
			progressDelta = 0;
			progressTotal = total;
			if( !progressAbsolute )
				progressTotal -= startByte;
			progressState = 1;
		}
		else
			progressDepth++;
	}

	/**
	 * Unknown totals and 100 percent are always reported. Otherwise, with step 5 and 10 last
	 * reported, 14 is skipped and 15 is sent.
	 */
	private void reportProgress( int state ){
		int percent = computeProgressPercent();
		if( percent == -1 || percent == 100 || percent - lastPercent >= progressStep ){
			lastPercent = percent;
			notifyProgress(state, progressBase + progressDelta, progressTotal, lastPercent );
		}
	}

	protected void endProgress(){
		finishProgress( false );
	}

	/**
	 * force resets progress regardless of nesting depth; advanceProgress uses it on completion.
	 */
	private void finishProgress( boolean force ){
		progressDepth--;
		if( force || progressDepth <= 0 ){
			progressDepth = 0;
			progressState = 0;
			progressTotal = -1;
			progressDelta = -1;
			progressBase = -1;
			lastPercent = -1;
		}
	}

	// states 1-2 track an upload, 3-4 a download; newProgress is -1 on transfer start and -2 on transfer end
	private void advanceProgress(int state, long newProgress){
		// Direction 0 events reach only the upload states and direction 1 events only the download
		// states; events while idle are dropped.
		if( progressState == 0 || progressState < 3 && state != 0 || progressState >= 3 && state != 1 )
			return;
		switch( progressState ){
			case 1:
				try{
					reportProgress(state);
				}
				finally{
					progressState = 2;
				}
				break;
			case 2:
				// A start event during an upload changes nothing.
				if( newProgress == -1 )
					break;
				else if( newProgress == -2 ){
					// Equality here means nothing moved in this pass, e.g. an empty upload, since
					// an earlier event reaching the total would have finished progress. The delta
					// stays 0 and the report shows 100 percent.
					if( progressBase + progressDelta == progressTotal )
						newProgress = 0;
					else{
						// An unfinished pass is folded into the base: base 0 and delta 600 of 1000
						// become base 600, so a next pass reporting 400 reaches the total.
						progressBase += progressDelta;
						progressDelta = 0;
						break;
					}
				}
				else if( progressBase + newProgress > progressTotal )
					newProgress = progressTotal - progressBase;
				if( newProgress >= 0 )
					progressDelta = newProgress;
				try{
					reportProgress(state);
				}
				finally{
					if( progressBase + progressDelta == progressTotal )
						finishProgress( true );
				}
				break;
			case 3:
				// An unknown total is filled from the received length, plus startByte in absolute
				// mode (600 + 400 = 1000). It stays -1 when both base modes are 2.
				if( progressTotal < 0 ){
					if( getBodyMode() == 2 && getLengthMode() == 2 )
						progressTotal = -1;
					else{
						progressTotal = dataChannels[1].length;
						if( progressAbsolute )
							progressTotal += startByte;
					}
				}
				try{
					reportProgress(state);
				}
				finally{
					progressState = 4;
				}
				break;
			case 4:
				if( newProgress == -2 ){
					if( progressBase + progressDelta == progressTotal )
						newProgress = 0;
					else if( progressTotal == -1 ){ //end progress if unknown total
						finishProgress( true );
						break;
					}
				}
				if( newProgress >= 0 )
					progressDelta = newProgress;
				try{
					reportProgress(state);
				}
				finally{
					if( progressBase + progressDelta == progressTotal )
						finishProgress( true );
				}
				break;
		}
	}
	
	/**
	 * Text is encoded with textCodec, which initialize sets to UTF-8; a length of -1 is passed
	 * along with the bytes.
	 */
	protected void sendRequest( String action, int newActionType, String dataStr ){
		sendRequestText( action, newActionType, dataStr, true );
	}
	
	protected void sendRequestText( String action, int newActionType, String dataStr, boolean chunked ){
		sendRequestData( action, newActionType, textCodec.encode( dataStr ), -1, chunked );
	}
	
	protected abstract void sendRequestData( String action, int newActionType, byte[] data, int dataLen, boolean chunked );
	
	/**
	 * The stream is captured before it is detached so any decrypted output still buffered can be
	 * flushed afterwards.
	 */
	protected void resetRequestState(){
		requestHeaders.clear();
		requestCookies.clear();
		super.setFileName("");
		super.setUploadFile("");
		OutputStream os = super.getOutputStream();
		super.setOutputStream( (OutputStream)null );
		super.setInputStream( (InputStream)null );
		flushDecryptStream( os );
	}

	protected void readResponseText( TextBuffer output ){
		byte[] body = getResponseBody();
		if( ByteCodec.startsWith( body, utf8Bom ) )
			output.set( textCodec.decodeRange( body, utf8Bom.length, body.length - utf8Bom.length ) );
		else
			output.set( textCodec.decode( body ) );
	}
	
	protected void onResponseError(){}
	
	protected abstract void handleErrorResponse( TextBuffer error );

	protected abstract void handleResponse( TextBuffer dataOutput );

	protected void fillBody( DataBuffer data ){
		data.setBytes( getResponseBody() );
	}

	/**
	 * PATCH (7) and MOVE (8) are sent as action 5 with a custom method, which the finally block
	 * clears for the next request. A failure with a non-empty body, other than code 301, goes to
	 * handleErrorResponse and processing continues; otherwise a HEAD request calls onResponseError
	 * and the exception is rethrown.
	 */
	protected void performRequest( int actionType, boolean processResponse ){
		ExceptionMessages ex = null;
		try{
			if( actionType == 7 ){
				setCustomMethod( "PATCH" );
				actionType = 5;
			}
			else if( actionType == 8 ){
				setCustomMethod( "MOVE" );
				actionType = 5;
			}
			executeRequest( actionType );
		}
		catch( ExceptionMessages e ){
			ex = e;
		}
		finally{
			setCustomMethod( "" );
		}

		TextBuffer dataOutput = new TextBuffer();
		if( ex != null ){
			readResponseText( dataOutput );
			if( dataOutput.length() > 0 && ex.getCode() != 301 ){
				handleErrorResponse( dataOutput );
			}
			else{
				if( actionType == 3 )
					onResponseError();
				throw ex;
			}
		}

		if( processResponse ){
			readResponseText( dataOutput );
			handleResponse(  dataOutput );
		}		
	}

	private void appendRawRequest(TextBuffer request){
		if( !isTransferredRequestOn() )
			throw new ExceptionMessages( 602, "You must set TransferredRequest to ON first." );		
		// The header bytes are optional; the body is always formatted.
		request.append( ( requestHeaderBytes != null ? RawText.format( requestHeaderBytes ) : "" ) + RawText.format( requestBody.toBytes() ) );
	}

	private void appendRawResponse(TextBuffer response){
		if( !isTransferredRequestOn() )
			throw new ExceptionMessages( 602, "You must set TransferredRequest to ON first." );		
		response.append( super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n" + RawText.format( super.getResponseBody() ) );
	}

	/**
	 * Returns the first matching header, or "" when none matches.
	 */
	protected String getHeaderValue( String header ){
		Vector headers = getResponseHeaders();
		for( int i = 0; i < headers.size(); i++ ){
			ContentLine entry = (ContentLine)headers.get( i );
			if( entry.hasName( header ) )
				return entry.getValue();
		}
		return "";
	}

	/**
	 * Entries accumulate across requests until clearRawLogs. Errors are swallowed, so a request
	 * entry may be left without its response.
	 */
	protected void logRawTransfer(){
		if( !isTransferredRequestOn() )
			return;
		try{
			if( debug )
				rawRequest.append( "*********BEGIN REQUEST*********\r\n" );
			appendRawRequest( rawRequest );
			if( debug ){
				rawRequest.append( "\r\n*********END REQUEST*********\r\n" );
				rawResponse.append( "*********BEGIN RESPONSE*********\r\n" );
			}
			appendRawResponse( rawResponse );
		    if( debug )
				rawResponse.append( "\r\n*********END RESPONSE*********\r\n" );
		}
		catch( Exception ex ){}
	}

	protected void clearRawLogs(){
		rawRequest.clear();
		rawResponse.clear();
	}
	
	/**
	 * Headers always append, so repeated names are kept. Cookies replace the value of an existing
	 * entry with the same name.
	 */
	protected void setRequestHeader( String name, String value ){
		addNameValue( requestHeaders, name, value, true );
	}
	
	protected void setRequestHeaderIfSet( String name, String value ){
		if( value != null && textLength( value ) > 0 )
			setRequestHeader( name, value );
	}
	
	protected void addCookieInt( String name, int value ){
		NameValuePair cookie = new NameValuePair();
		cookie.setName( name );
		cookie.setIntValue( value );
		addNameValueEntry( requestCookies, cookie, false );
	}
	
	protected void addCookie( String name, String value ){
		addNameValue( requestCookies, name, value, false );
	}
	
	protected void addNameValue( Vector collection, String name, String value, boolean alwaysAdd ){
		NameValuePair nv = new NameValuePair();
		nv.setName( name );
		nv.setValue( value );
		addNameValueEntry( collection, nv, alwaysAdd );
	}

	/**
	 * Entries with empty names are dropped. Without alwaysAdd, the first entry with the same name
	 * gets the new value instead of a new entry.
	 */
	private void addNameValueEntry( Vector collection, NameValuePair item, boolean alwaysAdd ){
		if( textLength( item.getName() ) == 0 )
			return;
		int ndx = alwaysAdd ? -1 : indexOfNameValue( collection, item.getName() );
		if( ndx >= 0 )
			((NameValuePair)collection.get( ndx )).setValue( item.getValue() );
		else
			collection.add( item );
	}
	
	protected void addCookieIfSet( boolean condition, String name, int value ){
		if( condition )
			addCookieInt( name, value );
	}
	
	protected void addCookieIf( boolean condition, String name, String value ){
		if( condition )
			addCookie( name, value );
	}
	
	protected void addCookieIfNotEmpty( String name, String value ){
		addCookieIf( value != null && textLength( value ) > 0, name, value );
	}
	
	protected boolean hasNameValue( Vector collection, String name ){
		return indexOfNameValue( collection, name ) >= 0;
	}
	
	/**
	 * Linear search for the first name for which compareText returns 0.
	 */
	protected int indexOfNameValue( Vector collection, String name ){
		for( int i = 0; i < collection.size(); i++ ){
			if( compareText( name, ((NameValuePair)collection.get( i )).getName() ) == 0 )
				return i;
		}
		return -1;
	}
	
	protected void parseList( String list, String splitters, LineList output ){
		parseListFiltered( list, splitters, output, true, false, false );
	}
	
	/**
	 * An empty list returns before clearing, so output keeps its old contents; otherwise output is
	 * replaced. With trim and no duplicates, tokens "a", " b" and "a" give [a, b].
	 */
	protected void parseListFiltered( String list, String splitters, LineList output, boolean trim, boolean keepEmpty, boolean allowDups ){
		if( textLength( list ) == 0 )
			return;
		LineTokenizer reader = new LineTokenizer( list, splitters, false );
		reader.setSkipEmpty( !keepEmpty );
		output.clear();
		TextBuffer buf = new TextBuffer();
		while( reader.hasMoreTokens() ){
			buf.set( reader.nextToken() );
			if( trim ){
				buf.trim();
				if( !keepEmpty && buf.length() == 0 )
					continue;
			}
			if( allowDups || output.indexOf( buf.toString() ) < 0 )
				output.add( buf.toString() );
		}
	}
	
	protected void checkRequired( String value, String error ){
		requireValue( value, error, false );
	}

	/**
	 * invalidPropValue chooses code 604 instead of 202.
	 */
	protected void requireValue( String value, String error, boolean invalidPropValue ){
		if( value == null || textLength( value ) == 0 )
			throw new ExceptionMessages( invalidPropValue ? 604 : 202, error );
	}	

	/**
	 * The listener is notified first; -2 then marks the end of the pass for advanceProgress.
	 */
	@Override
	public void fireEndTransfer( int direction ){
		if( listener != null )
			listener.onEndTransfer( direction );
		advanceProgress( direction, -2 );
	}
	
	@Override
	public void fireMessage( int level, String message ){
		if( listener != null )
			listener.onMessage( level, message );
	}
	
	/**
	 * Default hook never aborts; uploadData calls it after each chunk.
	 */
	public void onProgressStep( int chunk, int totalChunks, boolean[] abort ){
	}
	
	@Override
	public void fireHeader( String field, String value ){
		if( listener != null )
			listener.onHeader( field, value );
	}
		
	@Override
	public void fireStatus( int code, String httpVersion, String description ){
		if( listener != null )
			listener.onStatus( code, httpVersion, description );
	}
	
	public void notifyProgress( int direction, long bytesTransferred, long totalBytes, int percentDone ){
		if( listener != null )
			listener.onProgress( direction, bytesTransferred, totalBytes, percentDone );
	}	

	@Override
	public void fireStartTransfer( int direction ){
		if( listener != null )
			listener.onStartTransfer( direction );
		advanceProgress( direction, -1 );
	}

	/**
	 * Progress uses getBytesTransferred() rather than the event's byte count.
	 */
	@Override
	public void fireTransfer( int direction, long bytesTransferred, int percentDone, byte[] data ){
		if( allowTransferEventOnly )
			super.clearResponseBody();
		if( listener != null )
			listener.onTransfer( direction, bytesTransferred, percentDone, data );
		advanceProgress( direction, getBytesTransferred() );
	}
}
