/*
 * Implements Compressor with the ZIP container format. compress wraps the input as a single entry
 * named zip, and decompress unpacks a ZIP byte array in memory.
 */
package com.brirono.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor implements Compressor {

    @Override
    public final byte[] compress(byte[] dataBytes) throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        ZipOutputStream gzipOutput = new ZipOutputStream(byteOutput);
        ZipEntry zipEntry = new ZipEntry("zip");
        zipEntry.setSize(dataBytes.length);
        gzipOutput.putNextEntry(zipEntry);
        gzipOutput.write(dataBytes);
        gzipOutput.closeEntry();
        // The stream must be closed before toByteArray so the archive's central directory is
        // written into byteOutput.
        gzipOutput.close();
        byte[] result = byteOutput.toByteArray();
        byteOutput.close();
        return result;
    }

    @Override
    public final byte[] decompress(byte[] dataBytes) throws IOException {
        ByteArrayInputStream memoryInput = new ByteArrayInputStream(dataBytes);
        ZipInputStream gzipInput = new ZipInputStream(memoryInput);
        byte[] result = null;
        // Each entry overwrites result, so only the last entry's bytes are returned, and an
        // archive with no entries yields null.
        while (gzipInput.getNextEntry() != null) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int offset;
            // Reads in 1024-byte chunks until the current entry reports end of data.
            while ((offset = gzipInput.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            result = outputStream.toByteArray();
            outputStream.flush();
            outputStream.close();
        }
        gzipInput.close();
        memoryInput.close();
        return result;
    }
}
