/*
 * A public class with no fields or methods.
 */
package de.cydafen.compressor;

public class ResourceCompressor {
}
