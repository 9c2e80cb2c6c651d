/*
 * Carries the path, access key pair, security token, bucket name, endpoint and expiration for an
 * OSS upload.
 */
package com.youku.app.wanju.api.response;

public class AliOssUploadTokenResponse {

    public String path;

    public String AccessKeyId;

    public String AccessKeySecret;

    public String SecurityToken;

    public String BucketName;

    public long Expiration;

    public String Endpoint;

}
