/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zendanor.audioebookreader;

public final class ReaderStubOne {
}
