/*
 * Deprecated storage contract whose operations are mostly overloads of invoke, told apart by
 * parameter lists and request types, each with its own result type. Most calls take a bucket name
 * plus either an object name or a request object, and many end with a varargs list of adsx values
 * that may be left empty. The named methods getObject, submit, prepare, start, apply, fetch and
 * the getBucket lookups cover further operations by name.
 */
package jaldalix.optional.cloudgame;

import java.io.InputStream;
import java.time.Duration;

@Deprecated
public interface ObjectStorage {

    advi invoke(String bucketName, advj request);

    adye invoke(adyb request);

    adyz invoke(adza request);

    aead invoke(String bucketName, aeaa request);

    aeae invoke(String bucketName, aeaf request);

    /**
     * Only this overload pairs the stream with an explicit size; the other stream overload takes
     * none.
     */
    aeag invoke(String bucketName, String objectName,
                InputStream objectContent, long size,
                adsx... interceptors);

    aeax invoke(String bucketName, String objectName, String targetBucketName, String targetObjectName,
                adsx... interceptors);

    aeax invoke(String bucketName, String objectName, String value, adsx... interceptors);

    aece invoke(String bucketName, aecf request);

    aeci invoke(String bucketName, aecj request);

    aeco invoke(String bucketName, aecp request, adsx... interceptors);

    aecw invoke(String bucketName, aecx request);

    aedm invoke(String bucketName, aeao uploadHeader, adsx... interceptors);

    aedv invoke(String bucketName, String objectName, adsx... interceptors);

    aeem invoke(String bucketName, String objectName, InputStream body, adsx... interceptors);

    @Deprecated
    aeew invoke(String bucketName, aeex request, adsx... interceptors);

    aehk invoke(String bucketName, aehh request, adsx... interceptors);

    aehr invoke(String bucketName, aehs request, adsx... interceptors);

    String invoke(String bucketName, String objectName, String value, Duration ttl, adsx... interceptors);

    aebl getObject(String bucketName, String objectName);

    /**
     * Has the same parameter list as the four-string invoke that returns aeax, but a different
     * name, so overload resolution never has to choose between them.
     */
    aeax submit(String bucketName, String key, String targetBucketName, String targetKey, adsx... interceptors);

    aecn submit(String bucketName, String objectName, adsx... interceptors);

    aedi prepare(String bucketName, String objectName, adsx... interceptors);

    aeea start(String bucketName, String objectName, adsx... interceptors);

    advr apply(String bucketName, String objectName, adsx... interceptors);

    aean fetch(String bucketName, String key, adsx... interceptors);

    adzz getBucketInfo(String bucketName);

    adyo getBucketConfig(String bucketName);

    adxo getBucketRule(String bucketName);

    adyq getBucketPolicy(String bucketName);
}
