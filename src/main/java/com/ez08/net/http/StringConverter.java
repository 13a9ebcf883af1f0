/*
 * Reads each response body fully into memory and decodes it with the declared charset, ignoring
 * the requested Type, so every call yields a String; outgoing bodies are sent as text.
 */
package com.ez08.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Retrofit 转换器：响应体原样读成 String（按响应声明的字符集，默认 UTF-8），
 * 请求体用 toString() 作为文本发送。所有接口都以 String 接收结果。
 */
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        if (body == null) {
            return null;
        }
        // Example: "text/html; charset=GBK" gives GBK, while "application/json" with no charset
        // parameter keeps UTF-8.
        String charset = "UTF-8";
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), "UTF-8");
        }
        InputStream in = null;
        try {
            in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Copies in 4096-byte chunks until end of stream, so the whole body is buffered before
            // decoding.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            // Read failures reach Retrofit as ConversionException.
            throw new ConversionException(e);
        } finally {
            if (in != null) {
                try {
                    // A close failure is ignored because the body has already been read.
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // A null object sends an empty text body.
        return new TypedString(object != null ? object.toString() : "");
    }
}
