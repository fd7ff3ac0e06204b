/*
 * Stand-in for the native library dconjni and the data-acquisition cards behind it: the JNI
 * functions of com.dralarel.cardio.ixpci.Ixpci and com.dralarel.cardio.ixpio.Ixpio, both over
 * one card model. No card is real; all state lives in memory. Each card's digital and analog
 * inputs are wired from its outputs, and a digital output that changes an input raises the
 * card's interrupt.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_dralarel_cardio_ixpci_Ixpci.h"
#include "com_dralarel_cardio_ixpio_Ixpio.h"
#include "jfield.h"

#define VERSION 100
#define NREG 64

static const char *kinds[2] = { "ixpci", "ixpio" };
static struct card {
	int kind, no, open, irq, enable, pending, keep, span, counter[3][3];
	jobject isr;			/* the Java object that registered the interrupt, or NULL */
	jint dout[8];
	double aout[8];
	struct pattern {
		jchar *data;
		int len, cur, run;
	} pat[8];
	int nreg;
	struct reg {
		char *name;
		jint value;
	} reg[NREG];
} cards[2][8];

/* card no of a kind has the handle kind * 8 + no */
static struct card *find(int kind, int h)
{
	struct card *c = h > kind * 8 && h <= kind * 8 + 8 ? &cards[kind][h - 1 - kind * 8] : NULL;

	return c && c->open ? c : NULL;
}

static jint c_open(JNIEnv *e, int kind, jstring s)
{
	const char *n = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
	char want[16];
	int no = n && strlen(n) == 11 ? n[10] - '0' : 0, ok;

	snprintf(want, sizeof want, "/dev/%s%d", kinds[kind], no);
	ok = no >= 1 && no <= 8 && !strcmp(want, n);
	if (n)
		(*e)->ReleaseStringUTFChars(e, s, n);
	if (!ok) return -1;
	cards[kind][no - 1].kind = kind;
	cards[kind][no - 1].no = no;
	cards[kind][no - 1].open = 1;
	return kind * 8 + no;
}

/* the value of the register named s, made (as 0) when it is new; NULL for a null name or a full table */
static jint *reg(JNIEnv *e, struct card *c, jstring s)
{
	const char *n;
	int i;

	if (!s) return NULL;
	n = (*e)->GetStringUTFChars(e, s, NULL);
	for (i = 0; i < c->nreg && strcmp(c->reg[i].name, n); i++)
		;
	if (i == c->nreg && i < NREG) {
		c->reg[i].name = strdup(n);
		c->reg[c->nreg++].value = 0;
	}
	(*e)->ReleaseStringUTFChars(e, s, n);
	return i < c->nreg ? &c->reg[i].value : NULL;
}

/* writes the number that s2 spells to the register named s1 of every open card of the kind */
static jint c_undoc(JNIEnv *e, int kind, jstring s1, jstring s2)
{
	const char *s;
	char *end;
	long v;
	int i, ok;

	if (!s1 || !s2) return -1;
	s = (*e)->GetStringUTFChars(e, s2, NULL);
	v = strtol(s, &end, s[0] == '0' && (s[1] == 'x' || s[1] == 'X') ? 16 : 10);
	ok = *s && !*end;
	(*e)->ReleaseStringUTFChars(e, s2, s);
	if (!ok) return -1;
	for (i = 0; i < 8; i++) {
		jint *r = cards[kind][i].open ? reg(e, &cards[kind][i], s1) : NULL;
		if (r)
			*r = v;
	}
	return 0;
}

static jint c_version(JNIEnv *e, int kind)
{
	return VERSION;
}

static jint c_info(JNIEnv *e, jobject o, struct card *c, jobject info)
{
	static const char *zero[] = { "csid", "base", "subvendor", "subdevice", "subaux", "slotbus", "slotdevice" };
	char name[16];
	int i;

	snprintf(name, sizeof name, "/dev/%s%d", kinds[c->kind], c->no);
	SETO(info, "name", STR, (*e)->NewStringUTF(e, name));
	SETI(info, "no", c->no);
	SETI(info, "irq", c->irq);
	for (i = 0; i < 7; i++)
		SETI(info, zero[i], 0);
	return 0;
}

static jint c_setport(JNIEnv *e, jobject o, struct card *c, jstring name, jint v)
{
	jint *r = reg(e, c, name);

	if (!r) return -1;
	*r = v;
	return 0;
}

static jint c_writeport(JNIEnv *e, jobject o, struct card *c, jstring name, jobject r)
{
	return c_setport(e, o, c, name, GETI(r, "value"));
}

static jint c_readport(JNIEnv *e, jobject o, struct card *c, jstring name)
{
	jint *r = reg(e, c, name);

	return r ? *r : -1;
}

static jint c_ctl(JNIEnv *e, jobject o, struct card *c, jstring cmd, jobject arg)
{
	jint *r = reg(e, c, cmd);

	if (!r) return -1;
	SETI(arg, "intReceiveArg", *r);
	*r = GETI(arg, "intSendArg");
	SETO(arg, "stringReceiveArg", STR, GETO(arg, "stringSendArg", STR));
	return 0;
}

/* calls the interrupt's callback on the registered object, or leaves the interrupt pending */
static void interrupt(JNIEnv *e, struct card *c)
{
	jmethodID m;

	if (!c->isr || !c->enable) {
		c->pending = 1;
		return;
	}
	c->pending = 0;
	m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, c->isr), c->kind ? "ixpiocallback" : "ixpcicallback", "(I)V");
	(*e)->CallVoidMethod(e, c->isr, m, c->kind * 8 + c->no);
}

static jint c_register(JNIEnv *e, jobject o, struct card *c, jint irq, jint enable)
{
	if (c->isr)
		(*e)->DeleteGlobalRef(e, c->isr);
	c->isr = (*e)->NewGlobalRef(e, o);
	c->irq = irq;
	c->enable = enable;
	if (c->pending)
		interrupt(e, c);
	return 0;
}

static jint c_remove(JNIEnv *e, jobject o, struct card *c)
{
	if (c->isr)
		(*e)->DeleteGlobalRef(e, c->isr);
	c->isr = NULL;
	return 0;
}

static jint c_dout(JNIEnv *e, jobject o, struct card *c, jobject d)
{
	int ch = GETI(d, "channel");
	jint v = GETI(d, "u32");

	RANGE(ch, 8, -1);
	if (c->dout[ch] != v) {
		c->dout[ch] = v;
		interrupt(e, c);
	}
	return 0;
}

static jint c_din(JNIEnv *e, jobject o, struct card *c, jobject d)
{
	int ch = GETI(d, "channel");
	jint v;

	RANGE(ch, 8, -1);
	v = c->dout[ch];
	SETI(d, "u32", v);
	SETI(d, "u16", v & 0xFFFF);
	(*e)->SetByteField(e, d, fid(e, d, "u8", "B"), (jbyte)v);
	(*e)->SetLongField(e, d, fid(e, d, "u64", "J"), (jlong)(unsigned int)v);
	return 0;
}

static jint c_aout(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	int ch = GETI(a, "channel");

	RANGE(ch, 8, -1);
	c->aout[ch] = GETI(a, "u32");
	return 0;
}

/* Ixpio's voltage and current outputs, with or without calibration */
static jint c_valueout(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	int ch = GETI(a, "channel");

	RANGE(ch, 8, -1);
	c->aout[ch] = (*e)->GetDoubleField(e, a, fid(e, a, "value", "D"));
	return 0;
}

static jint c_ain(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	int ch = GETI(a, "channel");
	struct pattern *p;

	RANGE(ch, 8, -1);
	p = &c->pat[ch];
	if (p->run && p->cur < p->len) {
		c->aout[ch] = p->data[p->cur++];
		if (p->cur == p->len) {
			if (c->keep)
				p->cur = 0;
			else
				p->run = 0;
		}
	}
	SETI(a, "u32", (jint)c->aout[ch]);
	(*e)->SetCharField(e, a, fid(e, a, "u16", "C"), (jchar)(jint)c->aout[ch]);
	if (c->kind)
		(*e)->SetDoubleField(e, a, fid(e, a, "value", "D"), c->aout[ch]);
	return 0;
}

/* sets (or appends to) channel aio.channel's pattern from aio.data[0..data_size) */
static jint putpat(JNIEnv *e, struct card *c, jobject a, int append)
{
	int ch = GETI(a, "channel"), n = GETI(a, "data_size");
	jcharArray data = GETO(a, "data", "[C");
	struct pattern *p;

	RANGE(ch, 8, -1);
	if (n < 0 || n > (data ? (*e)->GetArrayLength(e, data) : 0)) return -1;
	p = &c->pat[ch];
	if (!append)
		p->len = p->cur = 0;
	p->data = realloc(p->data, (p->len + n + 1) * sizeof(jchar));
	if (n)
		(*e)->GetCharArrayRegion(e, data, 0, n, p->data + p->len);
	p->len += n;
	return 0;
}

static jint c_pat(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	return putpat(e, c, a, 0);
}

static jint c_patadd(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	return putpat(e, c, a, 1);
}

/* starts (on 1) or stops (on 0) channel ch's pattern, or every channel's that holds one for ch -1 */
static jint run(struct card *c, int ch, int on)
{
	int i;

	if (ch != -1)
		RANGE(ch, 8, -1);
	for (i = 0; i < 8; i++)
		if (i == ch || (ch == -1 && c->pat[i].len)) {
			c->pat[i].run = on;
			if (on)
				c->pat[i].cur = 0;
		}
	return 0;
}

static jint c_patstart(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	return run(c, GETI(a, "channel"), 1);
}

static jint c_patstop(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	return run(c, GETI(a, "channel"), 0);
}

static jint c_datastart(JNIEnv *e, jobject o, struct card *c)
{
	return run(c, -1, 1);
}

static jint c_datastop(JNIEnv *e, jobject o, struct card *c)
{
	return run(c, -1, 0);
}

static jint c_patstatus(JNIEnv *e, jobject o, struct card *c, jobject a)
{
	int ch = GETI(a, "channel");

	RANGE(ch, 8, -1);
	SETI(a, "data_size", c->pat[ch].len);
	SETI(a, "data_cur", c->pat[ch].cur);
	SETI(a, "is", c->pat[ch].run);
	return 0;
}

static jint c_keepalive(JNIEnv *e, jobject o, struct card *c)
{
	c->keep = 1;
	return 0;
}

static jint c_nokeepalive(JNIEnv *e, jobject o, struct card *c)
{
	c->keep = 0;
	return 0;
}

static jint c_reset(JNIEnv *e, jobject o, struct card *c)
{
	int i;

	for (i = 0; i < c->nreg; i++)
		free(c->reg[i].name);
	for (i = 0; i < 8; i++)
		free(c->pat[i].data);
	c->nreg = 0;
	memset(c->dout, 0, sizeof c->dout);
	memset(c->aout, 0, sizeof c->aout);
	memset(c->pat, 0, sizeof c->pat);
	return 0;
}

static jint c_timespan(JNIEnv *e, jobject o, struct card *c, jint span)
{
	if (span < 0) return -1;
	c->span = span;
	return 0;
}

static jint c_config8254(JNIEnv *e, jobject o, struct card *c, jint counter, jint clock, jint mode, jint direct)
{
	RANGE(counter, 3, -1);
	RANGE(mode, 6, -1);
	c->counter[counter][0] = clock;
	c->counter[counter][1] = mode;
	c->counter[counter][2] = direct;
	return 0;
}

/* The JNI functions: params and args are parenthesised lists that follow the handle. */
#define P(...) __VA_ARGS__
#define JNI(pkg, cls, kind, name, fn, params, args) \
	JNIEXPORT jint JNICALL Java_com_dralarel_cardio_##pkg##_##cls##_##name(JNIEnv *e, jobject o, jint h P params) \
	{ \
		struct card *c = find(kind, h); \
		return c ? fn(e, o, c P args) : -1; \
	}
#define PCI(name, fn, params, args) JNI(ixpci, Ixpci, 0, name, fn, params, args)
#define PIO(name, fn, params, args) JNI(ixpio, Ixpio, 1, name, fn, params, args)
#define BOTH(name, fn, params, args) PCI(name, fn, params, args) PIO(name, fn, params, args)
/* the calls that take no handle */
#define NOCARD(name, fn, params, args) \
	JNIEXPORT jint JNICALL Java_com_dralarel_cardio_ixpci_Ixpci_##name(JNIEnv *e, jobject o P params) \
	{ \
		return fn(e, 0 P args); \
	} \
	JNIEXPORT jint JNICALL Java_com_dralarel_cardio_ixpio_Ixpio_##name(JNIEnv *e, jobject o P params) \
	{ \
		return fn(e, 1 P args); \
	}

NOCARD(CardOpen, c_open, (, jstring s), (, s))
NOCARD(Cardicpdasundoc, c_undoc, (, jstring s1, jstring s2), (, s1, s2))
NOCARD(Cardgetversion, c_version, (), ())
BOTH(CardInfo, c_info, (, jobject a), (, a))
BOTH(CardPortSetting, c_setport, (, jstring s, jint v), (, s, v))
BOTH(CardWritePort, c_writeport, (, jstring s, jobject a), (, s, a))
BOTH(CardReadPort, c_readport, (, jstring s), (, s))
PCI(Ixpcictl, c_ctl, (, jstring s, jobject a), (, s, a))
PIO(Ixpioctl, c_ctl, (, jstring s, jobject a), (, s, a))
BOTH(Cardregisterinterrupt, c_register, (, jint irq, jint enable), (, irq, enable))
BOTH(Cardremoveinterrupt, c_remove, (), ())
BOTH(CardDigitalOut, c_dout, (, jobject a), (, a))
BOTH(CardDigitalIn, c_din, (, jobject a), (, a))
BOTH(CardAnalogOut, c_aout, (, jobject a), (, a))
PIO(CardVoltageOut, c_valueout, (, jobject a), (, a))
PIO(CardCalVoltageOut, c_valueout, (, jobject a), (, a))
PIO(CardCurrentOut, c_valueout, (, jobject a), (, a))
PIO(CardCalCurrentOut, c_valueout, (, jobject a), (, a))
BOTH(CardAnalogIn, c_ain, (, jobject a), (, a))
BOTH(CardAnalogOutPat, c_pat, (, jobject a), (, a))
BOTH(CardAnalogOutPatAdd, c_patadd, (, jobject a), (, a))
BOTH(CardAnalogOutPatStart, c_patstart, (, jobject a), (, a))
BOTH(CardAnalogOutPatStop, c_patstop, (, jobject a), (, a))
BOTH(CardAnalogOutDataStart, c_datastart, (), ())
BOTH(CardAnalogOutDataStop, c_datastop, (), ())
BOTH(CardAnalogOutPatStatus, c_patstatus, (, jobject a), (, a))
BOTH(CardAnalogOutKeepAlive, c_keepalive, (), ())
BOTH(CardAnalogOutNoKeepAlive, c_nokeepalive, (), ())
PCI(CardReset, c_reset, (), ())
PCI(CardTimeSpan, c_timespan, (, jint span), (, span))
BOTH(Cardconfig8254, c_config8254, (, jint counter, jint clock, jint mode, jint direct), (, counter, clock, mode, direct))

static void close_card(int kind, int h)
{
	struct card *c = find(kind, h);

	if (c)
		c->open = 0;
}

JNIEXPORT void JNICALL Java_com_dralarel_cardio_ixpci_Ixpci_CardClose(JNIEnv *e, jobject o, jint h)
{
	close_card(0, h);
}

JNIEXPORT void JNICALL Java_com_dralarel_cardio_ixpio_Ixpio_CardClose(JNIEnv *e, jobject o, jint h)
{
	close_card(1, h);
}
