/*
 * Stand-in for the app's native engine (C++, not in this repository): a JNI library implementing
 * every native method of the Java files. Each function hands its call, with its arguments boxed,
 * to com.belnevel.engine.NativeEngine, which logs and keeps it; search is answered there too.
 */
#include <jni.h>
#include <stdarg.h>

static jobject box( JNIEnv *env, const char *cls, const char *sig, ... )
{
    va_list args;
    jclass c = ( *env )->FindClass( env, cls );
    jmethodID valueOf = ( *env )->GetStaticMethodID( env, c, "valueOf", sig );
    va_start( args, sig );
    jobject boxed = ( *env )->CallStaticObjectMethodV( env, c, valueOf, args );
    va_end( args );
    return boxed;
}

#define BOX_INT( v )  box( env, "java/lang/Integer", "(I)Ljava/lang/Integer;", ( jint )( v ) )
#define BOX_LONG( v ) box( env, "java/lang/Long", "(J)Ljava/lang/Long;", ( jlong )( v ) )
#define BOX_BOOL( v ) box( env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", ( jboolean )( v ) )

/* Hands method and its count arguments (jobject each) to NativeEngine.call. */
static void keep( JNIEnv *env, const char *method, int count, ... )
{
    va_list args;
    jclass objectClass = ( *env )->FindClass( env, "java/lang/Object" );
    jobjectArray array = ( *env )->NewObjectArray( env, count, objectClass, NULL );
    va_start( args, count );
    for( int i = 0; i < count; i++ )
    {
        ( *env )->SetObjectArrayElement( env, array, i, va_arg( args, jobject ) );
    }
    va_end( args );
    jclass engine = ( *env )->FindClass( env, "com/belnevel/engine/NativeEngine" );
    jmethodID call = ( *env )->GetStaticMethodID( env, engine, "call", "(Ljava/lang/String;[Ljava/lang/Object;)V" );
    ( *env )->CallStaticVoidMethod( env, engine, call, ( *env )->NewStringUTF( env, method ), array );
}

/* com.belnevel.mediaapp */

JNIEXPORT jobject JNICALL Java_com_belnevel_mediaapp_SearchActivity_search( JNIEnv *env, jobject self, jstring query )
{
    jclass engine = ( *env )->FindClass( env, "com/belnevel/engine/NativeEngine" );
    jmethodID search = ( *env )->GetStaticMethodID( env, engine, "search", "(Ljava/lang/String;)Lcom/belnevel/mediaapp/SearchResults;" );
    return ( *env )->CallStaticObjectMethod( env, engine, search, query );
}

JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_SearchCallback_onClickItem( JNIEnv *env, jobject self, jlong id )
{
    keep( env, "onClickItem", 1, BOX_LONG( id ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_SystemSettingsWindowActivity_onSave( JNIEnv *env, jobject self, jstring server, jstring websocketServer, jstring websocketPort )
{
    keep( env, "onSave", 3, server, websocketServer, websocketPort );
}

JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_VideoPlayerValvoro_OnNativePlayerStateChange( JNIEnv *env, jobject self, jlong cppPointer, jint state )
{
    keep( env, "OnNativePlayerStateChange", 2, BOX_LONG( cppPointer ), BOX_INT( state ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_VideoPlayerValvoro_OnNativeStopPlayer( JNIEnv *env, jobject self, jlong cppPointer )
{
    keep( env, "OnNativeStopPlayer", 1, BOX_LONG( cppPointer ) );
}

/* com.belnevel.symphony.Facebook */

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnFailedReceivingFriendsList( JNIEnv *env, jobject self, jint appPointer, jint friendListType )
{
    keep( env, "OnFailedReceivingFriendsList", 2, BOX_INT( appPointer ), BOX_INT( friendListType ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnFailedReceivingObject( JNIEnv *env, jobject self, jint appPointer, jstring objectId )
{
    keep( env, "OnFailedReceivingObject", 2, BOX_INT( appPointer ), objectId );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnFailedReceivingSelf( JNIEnv *env, jobject self, jint appPointer )
{
    keep( env, "OnFailedReceivingSelf", 1, BOX_INT( appPointer ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnPostToWallFinished( JNIEnv *env, jobject self, jint appPointer, jint resultCode )
{
    keep( env, "OnPostToWallFinished", 2, BOX_INT( appPointer ), BOX_INT( resultCode ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnReceivedFriendsList( JNIEnv *env, jobject self, jint appPointer, jint friendListType, jobject firstNames, jobject uids )
{
    keep( env, "OnReceivedFriendsList", 4, BOX_INT( appPointer ), BOX_INT( friendListType ), firstNames, uids );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnReceivedObject( JNIEnv *env, jobject self, jint appPointer, jstring objectId, jstring json )
{
    keep( env, "OnReceivedObject", 3, BOX_INT( appPointer ), objectId, json );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnReceivedSelf( JNIEnv *env, jobject self, jint appPointer, jstring firstName, jstring uid )
{
    keep( env, "OnReceivedSelf", 3, BOX_INT( appPointer ), firstName, uid );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnSendRequestCancled( JNIEnv *env, jobject self, jint appPointer )
{
    keep( env, "OnSendRequestCancled", 1, BOX_INT( appPointer ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnSendRequestComplete( JNIEnv *env, jobject self, jint appPointer, jstring requestId, jobject recipients )
{
    keep( env, "OnSendRequestComplete", 3, BOX_INT( appPointer ), requestId, recipients );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnSendRequestFailed( JNIEnv *env, jobject self, jint appPointer )
{
    keep( env, "OnSendRequestFailed", 1, BOX_INT( appPointer ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnSessionInvalidated( JNIEnv *env, jobject self, jint appPointer )
{
    keep( env, "OnSessionInvalidated", 1, BOX_INT( appPointer ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnUserCancelledLogin( JNIEnv *env, jobject self, jint appPointer, jboolean connectionFailure )
{
    keep( env, "OnUserCancelledLogin", 2, BOX_INT( appPointer ), BOX_BOOL( connectionFailure ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnUserLoggedIn( JNIEnv *env, jobject self, jint appPointer, jstring accessToken, jlong expireSeconds )
{
    keep( env, "OnUserLoggedIn", 3, BOX_INT( appPointer ), accessToken, BOX_LONG( expireSeconds ) );
}

JNIEXPORT void JNICALL Java_com_belnevel_symphony_Facebook_OnUserLoggedOut( JNIEnv *env, jobject self, jint appPointer )
{
    keep( env, "OnUserLoggedOut", 1, BOX_INT( appPointer ) );
}
