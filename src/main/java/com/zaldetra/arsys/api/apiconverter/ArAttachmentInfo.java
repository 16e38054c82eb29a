/*
 * Builds an attachment value from a source attachment or from raw data and then, depending on the
 * file action, compresses it, inflates it, or moves it between memory and the attachment's value
 * file. Each constructor records the action and calls one private helper. compressBytes and
 * compressFile deflate into a buffer and set the value and compressed size. inflateBytes and
 * inflateFile decompress the value into memory or into a file. loadValue either writes the value
 * to the file or reads the file back. Data and stream errors surface as ARException.
 */
package com.zaldetra.arsys.api.apiconverter;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.apitransport.chunking.ARChunkProcessorFactory;
import com.zaldetra.arsys.arcompress.ARCompressor;
import com.zaldetra.arsys.arcompress.ARDecompressor;
import com.zaldetra.arsys.utils.ARByteArrayBuffer;
import com.zaldetra.arsys.utils.ARFileHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

/**
 * Attachment value that compresses, decompresses or loads its content
 * according to the requested file action.
 */
public class ArAttachmentInfo extends AttachmentValue
{
  private static final long serialVersionUID = 6908983855912202231L;
  
  /**
   * Action codes for _fileAction. The three-argument constructor treats any value other than
   * COMPRESS and UNCOMPRESS, including NO_ACTION and CONVERT_CHARSET, as a load through the value
   * file.
   */
  public static int NO_ACTION = 0;
  public static int COMPRESS = 1;
  public static int UNCOMPRESS = 2;
  public static int CONVERT_CHARSET = 3;
  
  private int _fileAction = NO_ACTION;    
  
  public ArAttachmentInfo(AttachmentValue attachment, int callNumber) throws ARException 
  {
    this(attachment, callNumber, "utf-8");
  }
  
  public ArAttachmentInfo(AttachmentValue attachment, int callNumber, String charset) throws ARException 
  {
    // Chunking-capable calls get UNCOMPRESS, all others get COMPRESS.
    this(attachment, charset, ARChunkProcessorFactory.isChunkingSupportedCall(callNumber) ? UNCOMPRESS : COMPRESS);
  }
  
  /**
   * Each branch tests the source's value file name first. Without one, COMPRESS and UNCOMPRESS
   * work on the in-memory bytes, and any other action leaves the value unset.
   */
  public ArAttachmentInfo(AttachmentValue attachment, String charset, int fileAction) throws ARException 
  {
    _fileAction = fileAction;
    this.setName(attachment.getName()); 
    
    if (_fileAction == COMPRESS) 
    {
      if (attachment.getValueFileName() != null) 
      {
        compressFile(attachment.getValueFileName());  
      }
      else 
      {
        compressBytes(attachment.getValue());
      }
      
      // Only the compress path carries over the original size; the compressed size comes from the
      // deflate result.
      this.setOriginalSize(attachment.getOriginalSize());
    }
    else if (_fileAction == UNCOMPRESS) 
    {
      if (attachment.getValueFileName() != null) 
      {
        // inflateFile reads its compressed input from this object's value, so the value must be
        // copied over before the call.
        this.setValue(attachment.getValue());
        inflateFile(attachment.getValueFileName());
        // After inflating, the source attachment itself is renamed to its value file name.
        attachment.setName(attachment.getValueFileName()); 
      }
      else 
      {
        inflateBytes(attachment.getValue());
      }
    }
    else 
    {
      if (attachment.getValueFileName() != null) 
      {
        // loadValue works on this object's value and value file name, copied from the source
        // attachment.
        this.setValue(attachment.getValue());
        this.setValueFileName(attachment.getValueFileName());
        loadValue(charset);
      }      
    }
  }
  
  /**
   * super stores compData as the initial value. COMPRESS or UNCOMPRESS then replaces it with the
   * result, while any other action leaves it as given.
   */
  public ArAttachmentInfo(String name, long orgSize, long compSize, byte[] compData, int fileAction) throws ARException 
  {
    super(name, compData);
    
    _fileAction = fileAction;
    if (fileAction == COMPRESS) 
    {
      compressBytes(compData);
    }
    else if (fileAction == UNCOMPRESS)
    {
      inflateBytes(compData);
    }
  }
  
  /**
   * COMPRESS reads filename and stores the deflated bytes as the value. UNCOMPRESS decompresses
   * the value set up by super into filename.
   */
  public ArAttachmentInfo(String name, long orgSize, long compSize, String filename, int fileAction) throws ARException, IOException 
  {
    super(name, filename);
    
    _fileAction = fileAction;
    if (fileAction == COMPRESS) 
    {
      compressFile(filename);
    }
    else if (fileAction == UNCOMPRESS)
    {
      inflateFile(filename);
    }
  }

  /**
   * Deflates the whole array in one call. deflate writes into cbuf and returns the compressed
   * length, which becomes the compressed size.
   */
  private void compressBytes(byte[] buff) 
  {
    ARCompressor _compress = new ARCompressor();
    ARByteArrayBuffer cbuf = new ARByteArrayBuffer();
    try {
      _compress.setInput(buff);
      int compSize = _compress.deflate(cbuf);
      this.setValue(cbuf.getBuffer()); 
      this.setCompressedSize(compSize);
    }
    finally {
      // Runs even when deflate throws, dropping cbuf's reference to its buffer.
      cbuf.setBuffer(null);
      _compress = null;
      cbuf = null;
    }
  }
  
  /**
   * Replaces the value with the inflated bytes. A DataFormatException from malformed input is
   * rethrown as ARException carrying its message.
   */
  private void inflateBytes(byte[] buff) throws ARException 
  {
    ARDecompressor _decompress = new ARDecompressor();
    
    try {
      _decompress.setInput(buff);
      byte[] dcompBuff = _decompress.inflate();
      this.setValue(dcompBuff); 
    }    
    catch (DataFormatException e) 
    {
      throw new ARException(2, 160, e.getMessage());      
    }
    finally {
      // end() is reached whether inflate returned or threw.
      _decompress.end();
      _decompress = null;
    }
  }
    
  /**
   * Reads input from the named file rather than memory; an IOException while reading it becomes an
   * ARException.
   */
  private void compressFile(String filename) throws ARException 
  {
    ARCompressor _compress = new ARCompressor();
    File file = new File(filename);
    ARByteArrayBuffer cbuf = new ARByteArrayBuffer(); 
    try {
      _compress.setInput(file);      
      int compSize = _compress.deflate(cbuf);              
      this.setValue(cbuf.getBuffer()); 
      this.setCompressedSize(compSize);
    }    
    catch (IOException e) 
    {
      throw new ARException(2, 8936, e.getMessage());      
    }
    finally {
      cbuf.setBuffer(null);
      _compress = null;
      cbuf = null;      
    }
  }
    
  /**
   * Input comes from the current value, not from filename; filename is only the output
   * destination. Format errors and write errors map to different ARException codes.
   */
  private void inflateFile(String filename) throws ARException 
  {
    ARDecompressor _decompress = new ARDecompressor();
    File file = new File(filename);     
    try {
      _decompress.setInput(this.getValue());
      _decompress.inflate(file);
    }    
    catch (DataFormatException e) 
    {
      throw new ARException(2, 160, e.getMessage());      
    }
    catch (IOException e) 
    {
      throw new ARException(2, 301, e.getMessage());      
    }
    finally {
      _decompress.end();
      _decompress = null;     
    }
  }
  
  /**
   * A non-null value means memory holds the content, so it is written to the value file. Otherwise
   * the file is the source and is read back: as text decoded with charset only for
   * CONVERT_CHARSET, and as raw bytes for any other action.
   */
  private void loadValue(String charset) throws ARException
  {
    if(this.getValue() != null)
    {
      writeValueToFile();
    }
    else
    {
      if(CONVERT_CHARSET == _fileAction)
        readTextValue(charset);
      else
        readBytesValue();
    }
    
  }
  
  /**
   * Method to write attachment value to a file
   * @throws ARException
   */
  private void writeValueToFile() throws ARException
  {
    byte[] valueContent = this.getValue();
    if(valueContent != null)
    {
      try {
        ARFileHandler.writeBytesIntoFile(valueContent, this.getValueFileName());
      } catch (IOException e) {
        throw new ARException(2, 301, e.getMessage());
      }
    }
  }
  
  /**
   * Method to read a file (with text encoding) and set the contents of that file into a string.
   * @param charset
   * @throws ARException
   */
  private void readTextValue(String charset) throws ARException
  {
    try 
    {
      String strValue = ARFileHandler.readAndConvertTextFile(this.getValueFileName(), charset);
      this.setValue(strValue);
    } 
    catch (UnsupportedEncodingException e) 
    {
      // An unknown charset and a read failure produce different ARException codes.
      throw new ARException(2, 450, e.getMessage());
    } 
    catch (IOException e) 
    {
      throw new ARException(2, 451, e.getMessage());      
    }          
  }
  
  /**
   * Method to read a file (with bytes encoding) and set the contents of that file as the value.
   * @throws ARException
   */  
  private void readBytesValue() throws ARException
  {
    try 
    {
      byte[] valueBytes = ARFileHandler.readBytesFromFile(this.getValueFileName());
      this.setValue(valueBytes);
    }
    catch (IOException e) 
    {
      throw new ARException(2, 450, e.getMessage());      
    }
  }
  
}
