/*
 * Turns a JSON-RPC request into a URL by placing its JSON text in a path segment; the generic
 * build is disabled, so only buildUrl(JSONRPC2Request) works.
 */
package SourceFile;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

/**
 * IMPORTANT: the generic UrlTemplate.build* methods won't work for JsonRpc.
 * Instead, use buildUrl(JSONRPC2Request).
 */
public class JsonRpcUrlTemplate extends NoLanguageUrlTemplate {
    JsonRpcUrlTemplate(@NonNls String baseUrl, Param<?>... params) {
        super(baseUrl, params);
    }

    @Override
    public String build(Language language, Object... params) {
        throw new UnsupportedOperationException("use buildUrl(JSONRPC2Request) instead");
    }

    public String buildUrl(JSONRPC2Request request) {
        String jsonString = request.toJSONString();
        // The empty second argument still becomes the segment /, because only null yields an empty
        // segment.
        return super.build(null, jsonString, "");
    }
}
