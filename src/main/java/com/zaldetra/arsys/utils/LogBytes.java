package com.zaldetra.arsys.utils;

import org.apache.log4j.Logger;

/**
 * This class can be used for logging in Byte Array format as is used on the wire.
 * Note, conversions from binary to/from hex are not inherently obvious to Java.
 * 
 *
 */
public class LogBytes {
    
    private static Logger logger = Logger.getLogger( LogBytes.class );
    /**
     * Must stay after logger, since isLoggingEnabled reads it during static initialization.
     * Evaluated once, so later changes to the log level or configuration do not enable or disable
     * byte logging.
     */
    private static final boolean loggingEnabled = LogBytes.isLoggingEnabled();
    /**
     * When true, output is split into lines of 16 values, or 8 for the array form.
     */
    private static boolean wrapLines = false;
    
    private LogBytes() {
    }
    
    /* call to ARCommonConfig ok here, as this is a singleton */
    private static boolean isLoggingEnabled() {
        return (logger.isDebugEnabled() && ARCommonConfig.getInstance().getLogBytes()); 
    }
    
    /**
     * For byte arrays that represent a set of integers, logs the values using hex notation.
     * @param inputArray
     * @param msg
     */
    public static void printByteArrayAsHex( byte[] inputArray, String msg ){
        if( !loggingEnabled) {
            return;
        }
        
        // Null and empty arrays log the same message, and msg is not logged for them.
        if( inputArray == null || inputArray.length == 0 ) {
            logger.debug( "Byte array is null!" );
        }
        else {
            logger.debug( msg );
            logger.debug( "Byte array as hex values : len = " + inputArray.length );
            StringBuilder sb = new StringBuilder();
            
            for( int i = 0; i < inputArray.length; i++ ){
                if( wrapLines ) {
                    if( (i % 16) == 0 && i != 0 ){
                        logger.debug( sb.toString() );
                        sb = new StringBuilder();
                    }
                }
                
                // Masking removes sign extension: byte -1 gives 0xff and prints "ff", while byte
                // 10 prints "0a" after padding.
                int intval = inputArray[ i ] & 0xff; //byte is signed, we need to fix this to log int correctly when > 7f
                String digits = Integer.toHexString( intval );
                if( digits.length() == 1 )
                    sb.append( "0" ).append( digits ).append( " " );
                else
                    sb.append( digits ).append( " " );
            }
            logger.debug( sb.toString());
        }
    }

    /**
     * For byte arrays that represent a set of integers, logs the values using hex notation as an array
     * @param inputArray
     * @param msg
     */
    public static void printByteArrayAsHexArray( byte[] inputArray, String msg ){
        if( !loggingEnabled) {
            return;
        }
        
        if( inputArray == null || inputArray.length == 0 ) {
            logger.debug( "Byte array is null!" );
        }
        else {
            logger.debug( msg );
            logger.debug( "Byte array as hex values : len = " + inputArray.length );
            StringBuilder sb = new StringBuilder();
            sb.append( "{" );
            for( int i = 0; i < inputArray.length; i++ ){
                if( wrapLines ) {
                    if( (i % 8) == 0 && i != 0 ){
                        logger.debug( sb.toString() );
                        sb = new StringBuilder();
                    }
                }
                
                int intval = inputArray[ i ] & 0xff; //byte is signed, we need to fix this to print int correctly when > 7f
                String digits = Integer.toHexString( intval );
                if( digits.length() == 1 )
                    sb.append( "(byte)0x0" ).append( digits ).append( ", " ); // relevant for printout to array, change to printByteArrayAsHex if other
                else
                    sb.append( "(byte)0x" ).append( digits ).append( ", " );  // notation is needed
            }
            sb.append( "}" );
            logger.debug( sb.toString());
        }
    }
    
    /**
     * For byte arrays that represent a set of integers, logs the values using char notation.
     * @param inputArray
     * @param msg
     */
    public static void printByteArrayAsChar( byte[] inputArray, String msg ){
        if( !loggingEnabled) {
            return;
        }
        
        if( inputArray == null || inputArray.length == 0 ) {
            // For null or empty input only this header is logged, without msg.
            logger.debug( "Byte array as char:" );
        }
        else {
            logger.debug( msg );
            logger.debug( "Byte array as char values : len = " + inputArray.length );
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i != inputArray.length; i++ ){
                // Negative bytes are sign-extended, so -1 becomes the char U+FFFF; use
                // printByteArrayAsHex for exact values.
                sb.append( (char) inputArray[ i ] ).append( " " );
            }
            logger.debug( sb.toString());
        }
    }

    /**
     * For whatever the byte array might be, creates a string describing it.
     * @param inputArray
     * @param msg
     */
    public static void printByteArray( byte[] inputArray, String msg ){
        if( !loggingEnabled) {
            return;
        }
        
        if( inputArray == null || inputArray.length == 0 ) {
            logger.debug( "Byte array is null!" );
        }
        else {
            logger.debug( msg );
            logger.debug( "Byte array : len = " + inputArray.length );
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i < inputArray.length; i++ ){
                if( wrapLines ) {
                    if( (i % 16) == 0 && i != 0 ){
                        logger.debug( sb.toString() );
                        sb = new StringBuilder();
                    }
                }
                
                // Values print as signed decimals in the range -128 to 127.
                sb.append( inputArray[ i ] ).append( " " );
            }
            logger.debug( sb.toString());
        }
    }

    /**
     * For whatever the byte array might be, creates a string describing it.
     * NOTE: this is not binary safe in that binary data will likely be lost in the String conversion
     * See JavaDoc for java.lang.String.getBytes() for details.
     * @param inputArray
     * @param msg
     */
    public static void printByteArrayAsString( byte[] inputArray, String msg ){
        if( !loggingEnabled) {
            return;
        }
        
        if( inputArray == null || inputArray.length == 0 ) {
            logger.debug( "Byte array is null!" );
        }
        else {
            logger.debug( msg );
            logger.debug( "Byte array : len = " + inputArray.length );
            // Decodes with the platform default charset, so the same bytes can log differently on
            // other hosts.
            logger.debug( new String( inputArray ) ); // NOT SAFE IN SOME CASES, LOOK UP JAVADOC
        }
    }
}
