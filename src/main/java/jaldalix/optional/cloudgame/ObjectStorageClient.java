/*
 * Extends ObjectStorage with single-argument invoke overloads, where the static type of the
 * request picks the operation and its result type. It also adds putObject, getBucketAcl and two
 * apply methods, which accept the adqt listener and aehz event config that ClientConfig also
 * carries. Because every added invoke takes one argument, a bare null argument does not compile;
 * cast it to the intended request type.
 */
package jaldalix.optional.cloudgame;

public interface ObjectStorageClient extends ObjectStorage {

    adwt invoke(adwu request);

    adwv invoke(adww request);

    adwz invoke(adwx request);

    adxe invoke(adxf request);

    adxg invoke(adxh request);

    adxi invoke(adxj request);

    adxk invoke(adxl request);

    adxm invoke(adxn request);

    /**
     * Returns the same adxo type as getBucketRule, and the adxw and adyn overloads below return
     * the adyo and adyq types of getBucketConfig and getBucketPolicy.
     */
    adxo invoke(adxp request);

    adxq invoke(adxr request);

    adxs invoke(adxt request);

    adxv invoke(adxy request);

    adxx invoke(adxu request);

    adya invoke(adyd request);

    adyg invoke(adyl request);

    adyi invoke(adyf request);

    adyk invoke(adyp request);

    adym invoke(adyj request);

    adyo invoke(adxw request);

    adyq invoke(adyn request);

    adyr invoke(adys request);

    adyt invoke(adyu request);

    adyv invoke(adyw request);

    adzb invoke(adze request);

    adzd invoke(adzy request);

    adzg invoke(adzh request);

    adzi invoke(adzj request);

    adzk invoke(adzl request);

    adzm invoke(adzn request);

    adzq invoke(adzr request);

    adzw invoke(adzx request);

    /**
     * Takes the same aeaf request as the inherited invoke, but without the separate bucket name
     * argument.
     */
    aeae invoke(aeaf request);

    aeag invoke(aeah request);

    aean invoke(aeas request);

    aear invoke(aeaw request);

    aeaz invoke(aeac request);

    aebb invoke(aebc request);

    aebd invoke(aebe request);

    aebf invoke(aebg request);

    aebh invoke(aebi request);

    aebj invoke(aebk request);

    aebl invoke(aebm request);

    aebv invoke(aebw request);

    aebz invoke(aeba request);

    aeca invoke(aecb request);

    aecc invoke(aecd request);

    aech invoke(aecm request);

    aeck invoke(aecl request);

    @Deprecated
    aecs invoke(aect request);

    aecu invoke(aecv request);

    aecy invoke(aecz request);

    aedc invoke(aeda request);

    aedi invoke(aedn request);

    aedk invoke(aedh request);

    aedo invoke(aedl request);

    aedp invoke(aedq request);

    aedr invoke(aeds request);

    aedt invoke(aedu request);

    aedz invoke(aedx request);

    aeea invoke(aeeb request);

    aeef invoke(aeek request);

    aeeg invoke(aeeh request);

    aeei invoke(aeej request);

    aeem invoke(aeen request);

    aeeo invoke(aeep request);

    aees invoke(aeet request);

    aefb invoke(aefc request);

    aefd invoke(aefe request);

    aefs invoke(aefx request);

    aeft invoke(aefu request);

    aefw invoke(aefz request);

    aefy invoke(aefv request);

    aega invoke(aegb request);

    aehe invoke(aehj request);

    aehl invoke(aehm request);

    aehn invoke(aeho request);

    /**
     * Redeclared with the inherited signature and return type, so implementations see no change in
     * contract.
     */
    @Override
    aebl getObject(String bucketName, String objectName);

    void putObject(String bucketName, String objectName);

    void apply(adqt listener);

    void apply(aehz eventConfig);

    @Override
    adxo getBucketRule(String bucketName);

    @Override
    adyq getBucketPolicy(String bucketName);

    /**
     * Returns adya, the same type as the invoke overload taking adyd.
     */
    adya getBucketAcl(String bucketName);
}
