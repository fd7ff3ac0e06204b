/*
 * Part of the stand-in for the native library dconjni (see the .c files beside this one):
 * access to the fields of the Java objects handed in, by name, as the real library does.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"
#define GETI(o, n) (*e)->GetIntField(e, o, fid(e, o, n, "I"))
#define SETI(o, n, v) (*e)->SetIntField(e, o, fid(e, o, n, "I"), v)
#define GETO(o, n, s) (*e)->GetObjectField(e, o, fid(e, o, n, s))
#define SETO(o, n, s, v) (*e)->SetObjectField(e, o, fid(e, o, n, s), v)
/* returns from the calling function with err when v is outside 0..n-1 */
#define RANGE(v, n, err) if ((v) < 0 || (v) >= (n)) return err

static inline jfieldID fid(JNIEnv *e, jobject o, const char *name, const char *sig)
{
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}
