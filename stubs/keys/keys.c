/*
 * Stand-in for the app's native "keys" library (loaded by ZalvelorApp). It returns the user pool
 * id, app client id and S3 keys that the local stand-in server in stubs/server accepts.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_org_zalvelor_surveymanager_ZalvelorApp_getSmanageUserPoolId(JNIEnv *env, jobject self, jint boo) {
    return (*env)->NewStringUTF(env, "us-east-1_SurveyMgr");
}

JNIEXPORT jstring JNICALL
Java_org_zalvelor_surveymanager_ZalvelorApp_getSmanageClientID(JNIEnv *env, jobject self, jint boo) {
    return (*env)->NewStringUTF(env, "surveymanagerclient");
}

JNIEXPORT jstring JNICALL
Java_org_zalvelor_surveymanager_ZalvelorApp_getSmanageAWSAccessKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "SMLOCALACCESSKEY");
}

JNIEXPORT jstring JNICALL
Java_org_zalvelor_surveymanager_ZalvelorApp_getSmanageAWSSecretKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "smlocalsecretkey");
}
