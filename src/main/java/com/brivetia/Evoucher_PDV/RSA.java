package com.brivetia.Evoucher_PDV;

import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;

public class RSA {

    // Clé privée et module (Base64 de BigInteger.toByteArray) des codes de recharge ; la clé publique est chez le serveur
    public static final String PRIVATE_KEY = "GRotSTVk0Wog5HIqqvyFlGts/1+sRzk0z6jmdq8UymkfeocSa1JSZlZlPy0x6Dl7XNkUEVdXPTEfGR3jeH4FkQ==";
    public static final String MODULUS = "AJHEWkOn8gARHCPRV/2fYiXbpg62ueJ0gCIQMszoWjiqiGUaXm0QOjRE/UKdksM6MCbwNTfpNCa3ZuwKJ4ZUm4s=";

    protected BigInteger privateKey, publicKey;
    private BigInteger NEGONE = new BigInteger( "-1" );
    protected BigInteger modulus = new BigInteger( "-1" );

    public RSA() {

    }

    /**
     * Encrypts message with RSA public key and modulus. RSA public key and
     * modulus must be set before calling this method. Size of modulus must
     * exceed size of message.
     *
     * @param message2 a hexadecimal string to be encrypted.
     * @return BigInteger encrypted message.
     */
    public BigInteger encrypt( String message2 ) {
        BigInteger message = new BigInteger(message2,16);
        //check if message size exceeds modulus size
        try {
            if ( publicKey.compareTo( NEGONE ) == 0
                    || modulus.compareTo( NEGONE ) == 0 ) {
                throw new Exception(
                        "No RSA keys have been set.\nLoad keys either by setting them manually with the setRSAKeys() method or\n"
                                + "by invoking generateRSAKeys( BigInteger message ) or generateRSAKeys( int bitStrength )" );
            }

            else if ( message.compareTo( modulus ) != -1 ) {
                throw new Exception(
                        "Message exceeds size of specified modulus.\nModulus size must exceed message size. "
                                + "RSA Encryption failed." );
            }
        }

        catch ( Exception err ) {
            System.err.println( err );
            System.exit( 1 );
        }
        //encrypt message with public key
        BigInteger c = message.modPow( publicKey, modulus );
        return c;
    }

    /**
     * Decrypts encrypted RSA message. RSA private key and modulus must be set
     * before calling this method.
     *
     * @param c a BigInteger to be decrypted.
     * @return hexadecimal string of the decrypted message.
     */
    public String decrypt( BigInteger c ) {
        try {
            if ( privateKey.compareTo( NEGONE ) == 0
                    || modulus.compareTo( NEGONE ) == 0 ) {

                throw new Exception(
                        "No RSA keys have been set.\nLoad keys either by setting them manually with the setRSAKeys() method or\n"
                                + "by invoking generateRSAKeys( BigInteger message ) or generateRSAKeys( int bitStrength )" );
            }
        }

        catch ( Exception e ) {
            System.err.println( e );
            System.exit( 1 );
        }
        //decrypt encrypted message with private key
        return c.modPow( privateKey, modulus ).toString(16);
    }

    public String decrypt( String encryptedMessage,String privateKey,String modulus ) throws IOException{
         BigInteger c = new BigInteger(Base64.decode(encryptedMessage, Base64.DEFAULT));
         this.privateKey = new BigInteger( Base64.decode(privateKey,Base64.DEFAULT));
         this.modulus = new BigInteger( Base64.decode(modulus,Base64.DEFAULT));
        try {
            if ( this.privateKey.compareTo( NEGONE ) == 0
                    || this.modulus.compareTo( NEGONE ) == 0 ) {

                throw new Exception(
                        "No RSA keys have been set.\nLoad keys either by setting them manually with the setRSAKeys() method or\n"
                                + "by invoking generateRSAKeys( BigInteger message ) or generateRSAKeys( int bitStrength )" );
            }
        }

        catch ( Exception e ) {
            System.err.println( e );
            System.exit( 1 );
        }
        //decrypt encrypted message with private key
        return c.modPow( this.privateKey, this.modulus ).toString(16);
    }

    /**
     * Sets RSA public key, private key, and modulus to user-defined values
     *
     * @param publicKey a BigInteger representation of public key
     * @param privateKey a BigInteger representation of private key
     * @param modulus a BigInteger representation of modulus
     */
    public void setRSAKeys( BigInteger publicKey,
                            BigInteger privateKey, BigInteger modulus ) {

        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.modulus = modulus;
    }

    /*
     * Get method for RSA Private Key
     */
    protected BigInteger getPrivateKey() {
        return privateKey;
    }

    /*
     * Get method for RSA Public Key
     */
    protected BigInteger getPublicKey() {
        return publicKey;
    }

    /*
     * Get method for RSA Modulus
     */
    protected BigInteger getModulus() {
        return modulus;
    }
}
