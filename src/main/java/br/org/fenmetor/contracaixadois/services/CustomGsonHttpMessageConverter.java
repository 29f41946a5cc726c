/*
 * Gives Spring's Gson converter a Gson that uses one fixed date pattern for both request bodies
 * and responses. The pattern has no zone, so the device's default zone applies.
 */
package br.org.fenmetor.contracaixadois.services;

import com.google.gson.GsonBuilder;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Reads and writes dates, such as TOOcorrencia's, in the central service's format.
 */
public class CustomGsonHttpMessageConverter extends GsonHttpMessageConverter {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public CustomGsonHttpMessageConverter() {
        super(new GsonBuilder().setDateFormat(DATE_FORMAT).create());
    }
}
