/*
 * Finds a MAC address for the host by running a network command chosen from os.name and scanning
 * its output line by line. readMacAddress passes each line through parseMacAddress, then
 * stripNonAlphanumeric, and returns the first non-null result; getMacAddress caches that result in
 * a static field. Process streams are closed and the process destroyed in a finally block.
 * Security or I/O failures are logged and yield null.
 */
package com.zaldetra.arsys.api.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class MacAddressReader 
{
  
  private static Logger LOG = Logger.getLogger(MacAddressReader.class);
  /**
   * Stays null after a failed read, so getMacAddress tries again on its next call.
   */
  private static String cachedMacAddress = null;
  
  public static String getMacAddress()
  {
    if (cachedMacAddress == null)
    {
      cachedMacAddress = readMacAddress();
    }
    return cachedMacAddress;
  }
  public static String readMacAddress() 
  {
    String address = null;
    Process process = null;
    BufferedReader br = null;
    InputStreamReader isr = null;
    InputStream istm = null;
    try 
    {
      // Defaulting to empty sends an absent property to the Unix branch.
      String os = System.getProperty("os.name", "");

      if (os.startsWith("Windows")) 
      {
        process = Runtime.getRuntime().exec(
          new String[] { "ipconfig", "/all" }, null);
      }
      else if (os.startsWith("Solaris") || os.startsWith("SunOS")) 
      {
        // resolve the host name and query arp for it
        String hostName = runCommand("uname", "-n");
        if (hostName != null) 
        {
          // Skipped when uname prints nothing, leaving process null and the result null.
          process = Runtime.getRuntime().exec(new String[] { "/usr/sbin/arp", hostName }, null);
        }
      }
      else 
      {
        // assume Unix otherwise
        File f = new File("/usr/sbin/lanscan");
        if (f.exists()) 
        {
          process = Runtime.getRuntime().exec(new String[] { "/usr/sbin/lanscan" }, null);
        }
        else 
        {
          // fall back to ifconfig
          f = new File("/sbin/ifconfig");
          if (f.exists()) 
          {
            process = Runtime.getRuntime().exec(new String[] { "/sbin/ifconfig", "-a" }, null);
          }
        }
      }
      
      // No process is started when neither lanscan nor ifconfig exists, so null is returned.
      if (process != null) 
      {
        istm = process.getInputStream();
        isr = new InputStreamReader(istm);
        br = new BufferedReader(isr, 128);
        String line = null;
        while ((line = br.readLine()) != null) 
        {
          // Lines without a recognizable address give null and the scan continues; the first match
          // wins even if later lines hold others.
          address = parseMacAddress(line);
          // Strip out any non-alphanumeric characters.
          address = stripNonAlphanumeric(address);
          if (address != null) 
          {
            return address;
          }
        }
      }
    }
    catch(SecurityException se)
    {
      LOG.warn("Fail to read Mac address from OS"); //$NON-NLS-1$
    }
    catch (IOException ex) 
    {
      LOG.warn("Fail to read Mac address from OS"); //$NON-NLS-1$
    }
    finally
    {
      // Also runs after the early return inside the loop.
      closeStream(istm);
      closeProcessResources(process, br, isr);
    }

    return address;
  }
  
  /**
   * Runs an external command and returns the output. If the output contains more than one line, returns the first
   * line.
   * 
   * @param command
   * @return
   * @throws IOException
   */
  private static String runCommand(String... command) throws IOException 
  {
    Process process = null;
    BufferedReader br = null;
    InputStreamReader isr = null;
    InputStream istm = null;
    
    try
    {
      process = Runtime.getRuntime().exec(command);
      istm = process.getInputStream();
      isr = new InputStreamReader(istm);
      br = new BufferedReader(isr, 128);
      return br.readLine();
    }
    finally
    {
      closeStream(istm);
      closeProcessResources(process, br, isr);
    }
  }
  
  /**
   * Extracts a MAC address from a line of command output.
   *
   * @param line Line containing MAC Address
   * @return Mac Address from line
   */
  static String parseMacAddress(String line) 
  {
    String value = line;

    // check for a "0x"-prefixed address on an ETHER line first
    int i = value.indexOf("0x"); //$NON-NLS-1$
    // A line with both a 0x prefix and ETHER is taken as the hex form. The address runs from 0x up
    // to the next space and needs at least one character after the prefix.
    if (i != -1 && value.indexOf("ETHER") != -1) 
    { //$NON-NLS-1$
      int j = value.indexOf(' ', i);
      if (j > i + 2) 
      { // make sure there is a valid address
        value = value.substring(i, j);
      }
    }
    else 
    {
      int count = 0;
      int hyphen = value.indexOf('-');
      if (hyphen > -1) 
      {
        // Hyphen-separated output such as 00-1A-2B-3C-4D-5E becomes colon-separated, so one parser
        // handles both forms.
        value = value.replace('-', ':');
      }
      int j = value.lastIndexOf(':');
      // A colon as the final character, or an empty line, cannot end an address.
      if (j > value.length() - 2) 
      {
        // not a MAC address
        value = null;
      }
      else 
      {
        // walk back over the colon-separated groups
        int k = Math.min(value.length(), j + 3);
        count++;
        int previous = j;
        // Moves back over earlier colons, counting only those two or three positions before the
        // last counted one. Other colons are passed over without updating previous. Stops at five
        // counted colons, that is, six groups.
        while (count != 5 && j != -1 && j > 1) 
        {
          j = value.lastIndexOf(':', j - 1);
          if (previous - j == 3 || previous - j == 2) 
          {
            count++;
            previous = j;
          }
        }
        if (count == 5 && j > 1) 
        {
          // For "ether 00:1a:2b:3c:4d:5e" the last colon is at 20 and k is 23. The colons at 17,
          // 14, 11 and 8 bring count to 5, and substring(6, 23) gives "00:1a:2b:3c:4d:5e". The j >
          // 1 test keeps j - 2 non-negative.
          value = value.substring(j - 2, k).trim();
        }
        else
        {
          value = null;
        }
      }
    }
    
    if (value != null && value.startsWith("0x")) 
    { //$NON-NLS-1$
      // Drops the 0x kept by the ETHER branch.
      value = value.substring(2);
    }
    return value;
  }

  /**
   * Strip out non-alphanumeric chars.
   *
   * @param value Input string
   * @return String containing only Alphanumeric chars
   */
  public static String stripNonAlphanumeric(String value)
  {
    // Null, empty and symbol-only inputs all return null, which tells readMacAddress to keep
    // scanning.
    if (value == null || value.length() == 0) 
    {
      return null;
    }
    StringBuilder result = new StringBuilder();
    
    for (int i = 0; i < value.length(); i++) 
    {
      char c = value.charAt(i);
      if (Character.isDigit(c) || Character.isLetter(c)) 
      {
        result.append(c);
      }
    }
    
    if (result.length() == 0) 
    {
      return null;
    } 
    else 
    {
      return result.toString();
    }
  }
  
  private static void closeStream(InputStream istm)
  {
    try
    {
      if (istm != null) 
      {
        istm.close();
      }
    }
    catch (IOException e)
    {
      LOG.warn("Fail to close process InputStream()", e); //$NON-NLS-1$
    }
  }
  
  /**
   * Readers are closed only when a process exists. The process's three streams are then closed and
   * the process destroyed, and each failed close is logged without stopping the rest.
   */
  private static void closeProcessResources(Process process, BufferedReader br, InputStreamReader isr)
  {
    if (process != null)
    {
      if (br != null) 
      {
        try 
        {
          br.close();
        }
        catch (IOException ioe) 
        {
          LOG.warn("Fail to close BufferedReader", ioe); //$NON-NLS-1$
        }
      }
      if (isr != null) {
        try 
        {
          isr.close();
        }
        catch (IOException ioe)
        {
          LOG.warn("Fail to close InputStreamReader", ioe); //$NON-NLS-1$
        }
      }
      
      try
      {
        process.getErrorStream().close();
      }
      catch (IOException e)
      {
        LOG.warn("Fail to close process ErrorStream", e); //$NON-NLS-1$
      }   
      
      try
      {
        process.getOutputStream().close();
      }
      catch (IOException e)
      {
        LOG.warn("Fail to close process OutputStream()", e); //$NON-NLS-1$
      }
      
      try
      {
        process.getInputStream().close();
      }
      catch (IOException e)
      {
        LOG.warn("Fail to close process InputStream()", e); //$NON-NLS-1$
      }
      
      process.destroy();
    }
  }  
  
}
