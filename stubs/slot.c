/*
 * Stand-in for the native library dconjni and the backplane behind it: the JNI functions of
 * com.dralarel.slot.Slot. No slot or module is real; all state lives in memory. Slots 0..7; the
 * digital inputs are wired from the outputs, and channel ch of every analog input module from
 * the last value written to channel ch of any analog output module.
 */
#include "com_dralarel_slot_Slot.h"
#include "jfield.h"

static struct slot {
	int open, type, port[256], group[4], ch, gain;
} slots[8];
static int current;
static float wire[16];
static const float span[5] = { 10, 5, 2.5f, 1.25f, 20 };	/* the range of each gain code */

/* the slot, or NULL when it is not open */
static struct slot *get(int n)
{
	return n >= 0 && n < 8 && slots[n].open ? &slots[n] : NULL;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotOpen(JNIEnv *e, jobject o, jint n)
{
	RANGE(n, 8, -1);
	slots[n].open = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_dralarel_slot_Slot_SlotClose(JNIEnv *e, jobject o, jint n)
{
	if (get(n))
		slots[n].open = 0;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_Slotinb(JNIEnv *e, jobject o, jint n, jint port)
{
	RANGE(port, 256, -1);
	return get(n) ? slots[n].port[port] : -1;
}

JNIEXPORT void JNICALL Java_com_dralarel_slot_Slot_Slotoutb(JNIEnv *e, jobject o, jint n, jint port, jint v)
{
	if (get(n) && port >= 0 && port < 256)
		slots[n].port[port] = v & 0xFF;
}

static jint init(int n, int type)
{
	if (!get(n)) return -1;
	slots[n].type = type;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotInit8017H(JNIEnv *e, jobject o, jint n)
{
	return init(n, 0x8017);
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotInit8024(JNIEnv *e, jobject o, jint n)
{
	return init(n, 0x8024);
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotGetModuleType(JNIEnv *e, jobject o, jint n)
{
	return get(n) ? slots[n].type : -1;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotChangeToSlot(JNIEnv *e, jobject o, jint n)
{
	if (!get(n)) return -1;
	current = n;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotDigitalOut(JNIEnv *e, jobject o, jint n, jint group, jint v)
{
	RANGE(group, 4, -1);
	if (!get(n)) return -1;
	slots[n].group[group] = v;
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_dralarel_slot_Slot_SlotDigitalIn(JNIEnv *e, jobject o, jint n, jint group)
{
	RANGE(group, 4, -1);
	return get(n) ? (jlong)(unsigned int)slots[n].group[group] : -1;
}

/* writes channel ch of an analog output module, if v is within lo..hi */
static jint aout(int n, int ch, float v, float lo, float hi)
{
	struct slot *s = get(n);

	RANGE(ch, 4, -1);
	if (!s || s->type != 0x8024 || v < lo || v > hi) return -1;
	wire[ch] = v;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotVoltageOut(JNIEnv *e, jobject o, jint n, jint ch, jfloat v)
{
	return aout(n, ch, v, -10, 10);
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotCurrentOut(JNIEnv *e, jobject o, jint n, jint ch, jfloat v)
{
	return aout(n, ch, v, 0, 20);
}

/* the analog input module of slot n, or NULL when ch or gain is outside its range */
static struct slot *ain(int n, int ch, int gain)
{
	struct slot *s = get(n);

	return s && s->type == 0x8017 && ch >= 0 && ch < 16 && gain >= 0 && gain < 5 ? s : NULL;
}

JNIEXPORT jfloat JNICALL Java_com_dralarel_slot_Slot_SlotGetAnalogIn(JNIEnv *e, jobject o, jint n, jint ch,
	jint gain, jint rateidx)
{
	if (!ain(n, ch, gain)) return -1;
	return wire[ch] > span[gain] ? span[gain] : wire[ch] < -span[gain] ? -span[gain] : wire[ch];
}

JNIEXPORT jint JNICALL Java_com_dralarel_slot_Slot_SlotSetChannelGainMode(JNIEnv *e, jobject o, jint n, jint ch,
	jint gain, jint rateidx)
{
	if (!ain(n, ch, gain)) return -1;
	slots[n].ch = ch;
	slots[n].gain = gain;
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_dralarel_slot_Slot_SlotGetCurAdChannelFloatCal(JNIEnv *e, jobject o, jint n)
{
	return get(n) ? Java_com_dralarel_slot_Slot_SlotGetAnalogIn(e, o, n, slots[n].ch, slots[n].gain, 0) : -1;
}
