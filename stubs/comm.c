/*
 * Stand-in for the native library dconjni and the serial I/O modules behind it: the JNI
 * functions of com.dralarel.comm.Comm. No port or module is real; all state lives in memory,
 * and each module's inputs are wired from its own outputs.
 */
#include <stdlib.h>
#include <string.h>
#include "com_dralarel_comm_Comm.h"
#include "jfield.h"

struct module {
	int out, counter[16], latch[2];		/* latch[0] low, latch[1] high */
	float ao[8], startup[8], limit[2];	/* limit[0] low, limit[1] high */
	int mode, status, connect;		/* mode 0 none, 1 momentary, 2 latch; connect = bit + 1 */
};
static struct port {
	int open, baud, bits;
	struct module *mod[256];
} ports[256];
static struct msg {
	jchar *text;
	int len, cmd, sent;
} msgs[256];

struct call {
	JNIEnv *e;
	jobject io;
	int id, cmd, len;
	struct port *p;
	struct module *m;
	jint d[16];
	jfloat f[16];
};
typedef jint (*op)(struct call *c);

JNIEXPORT jint JNICALL Java_com_dralarel_comm_Comm_opencomm(JNIEnv *e, jobject o, jint comm, jint baud,
	jint numbits, jint parity, jint stop)
{
	if (comm < 1 || comm > 255) return 2;
	if (baud <= 0) return 3;
	if (numbits < 5 || numbits > 8) return 4;
	if (stop < 1 || stop > 3) return 5;
	if (parity < 0 || parity > 4) return 6;
	if (ports[comm].open) return 25;
	ports[comm].open = 1;
	ports[comm].baud = baud;
	ports[comm].bits = numbits;
	return 0;
}

JNIEXPORT void JNICALL Java_com_dralarel_comm_Comm_closecomm(JNIEnv *e, jobject o, jint comm)
{
	if (comm >= 1 && comm <= 255)
		ports[comm].open = 0;
}

/* Reads io's buffers, finds the module of port dwBuf[0] and address dwBuf[1], runs fn on it and writes the buffers back. */
static jint iocall(struct call *c, op fn)
{
	JNIEnv *e = c->e;
	jintArray da = GETO(c->io, "dwBuf", "[I");
	jfloatArray fa = GETO(c->io, "fBuf", "[F");
	int nd = da ? (*e)->GetArrayLength(e, da) : 0, nf = fa ? (*e)->GetArrayLength(e, fa) : 0, rc;

	nd = nd > 16 ? 16 : nd;
	nf = nf > 16 ? 16 : nf;
	if (nd) (*e)->GetIntArrayRegion(e, da, 0, nd, c->d);
	if (nf) (*e)->GetFloatArrayRegion(e, fa, 0, nf, c->f);
	if (c->d[0] < 1 || c->d[0] > 255 || !ports[c->d[0]].open) return 8;
	RANGE(c->d[1], 256, 24);
	c->p = &ports[c->d[0]];
	if (!c->p->mod[c->d[1]])
		c->p->mod[c->d[1]] = calloc(1, sizeof(struct module));
	c->m = c->p->mod[c->d[1]];
	rc = fn(c);
	if (nd) (*e)->SetIntArrayRegion(e, da, 0, nd, c->d);
	if (nf) (*e)->SetFloatArrayRegion(e, fa, 0, nf, c->f);
	return rc;
}

#define IOCALL(name) \
	static jint op_##name(struct call *c); \
	JNIEXPORT jint JNICALL Java_com_dralarel_comm_Comm_##name(JNIEnv *e, jobject o, jobject io) \
	{ \
		struct call c = { e, io }; \
		return iocall(&c, op_##name); \
	} \
	static jint op_##name(struct call *c)

/* Sets the output; the inputs follow it, counting rising edges and latching both kinds. */
static void setout(struct module *m, int v)
{
	int up = v & ~m->out & 0xFFFF, i;

	for (i = 0; i < 16; i++)
		m->counter[i] += up >> i & 1;
	m->latch[1] |= up;
	m->latch[0] |= m->out & ~v & 0xFFFF;
	m->out = v & 0xFFFF;
}

static void setbit(struct module *m, int bit, int on)
{
	setout(m, on ? m->out | 1 << bit : m->out & ~(1 << bit));
}

IOCALL(digitalout)
{
	setout(c->m, c->d[5]);
	return 0;
}

IOCALL(digitalbitout)
{
	RANGE(c->d[7], 16, 24);
	setbit(c->m, c->d[7], c->d[8]);
	return 0;
}

IOCALL(digitaloutreadback)
{
	c->d[5] = c->m->out;
	return 0;
}

IOCALL(digitalin)
{
	return op_digitaloutreadback(c);
}

IOCALL(digitalincounterread)
{
	RANGE(c->d[5], 16, 24);
	c->d[7] = c->m->counter[c->d[5]];
	return 0;
}

IOCALL(cleardigitalincounter)
{
	RANGE(c->d[5], 16, 24);
	c->m->counter[c->d[5]] = 0;
	return 0;
}

IOCALL(digitalinlatch)
{
	RANGE(c->d[5], 2, 24);
	c->d[7] = c->m->latch[c->d[5]];
	return 0;
}

IOCALL(cleardigitalinlatch)
{
	c->m->latch[0] = c->m->latch[1] = 0;
	return 0;
}

IOCALL(analogout)
{
	RANGE(c->d[5], 8, 24);
	c->m->ao[c->d[5]] = c->f[0];
	return 0;
}

IOCALL(analogoutreadback)
{
	RANGE(c->d[7], 8, 24);
	c->f[0] = c->m->ao[c->d[7]];
	return 0;
}

IOCALL(analogin)
{
	RANGE(c->d[5], 8, 24);
	c->f[0] = c->m->ao[c->d[5]];
	return 0;
}

IOCALL(analoginall)
{
	memcpy(c->f, c->m->ao, sizeof c->m->ao);
	return 0;
}

IOCALL(setalarmlimitvalue)
{
	RANGE(c->d[5], 2, 24);
	c->m->limit[c->d[5]] = c->f[0];
	return 0;
}

IOCALL(readalarmlimitvalue)
{
	RANGE(c->d[5], 2, 24);
	c->f[0] = c->m->limit[c->d[5]];
	return 0;
}

IOCALL(setalarmmode)
{
	RANGE(c->d[5], 2, 24);
	c->m->mode = c->d[5] + 1;
	return 0;
}

IOCALL(readalarmmode)
{
	c->d[7] = c->m->mode;
	return 0;
}

IOCALL(readalarmstatus)
{
	struct module *m = c->m;
	int now = (m->ao[0] < m->limit[0]) | (m->ao[0] > m->limit[1]) << 1;

	m->status = m->mode == 2 ? m->status | now : m->mode ? now : 0;
	if (m->connect)
		setbit(m, m->connect - 1, m->status != 0);
	c->d[7] = m->status;
	return 0;
}

IOCALL(clearlatchalarm)
{
	c->m->status = 0;
	return 0;
}

IOCALL(setalarmconnect)
{
	RANGE(c->d[7], 16, 24);
	c->m->connect = c->d[7] + 1;
	return 0;
}

IOCALL(setstartupvalue)
{
	RANGE(c->d[5], 8, 24);
	c->m->startup[c->d[5]] = c->f[0];
	return 0;
}

IOCALL(readstartupvalue)
{
	RANGE(c->d[5], 8, 24);
	c->f[0] = c->m->startup[c->d[5]];
	return 0;
}

IOCALL(readconfigstatus)
{
	c->d[7] = c->d[1];
	c->d[9] = c->p->baud;
	c->d[10] = c->p->bits;
	return 0;
}

static jint op_send(struct call *c)
{
	JNIEnv *e = c->e;
	jstring s = GETO(c->io, "szSend", STR);
	struct msg *m;

	RANGE(c->id, 256, 24);
	if (c->len < 0 || c->len > (s ? (*e)->GetStringLength(e, s) : 0)) return 10;
	m = &msgs[c->id];
	free(m->text);
	m->text = malloc((c->len + 1) * sizeof(jchar));
	if (c->len) (*e)->GetStringRegion(e, s, 0, c->len, m->text);
	m->len = c->len;
	m->cmd = c->cmd;
	m->sent = 1;
	return 0;
}

static jint op_receive(struct call *c)
{
	JNIEnv *e = c->e;
	struct msg *m;

	RANGE(c->id, 256, 24);
	m = &msgs[c->id];
	if (!m->sent) return 15;
	if (m->cmd != c->cmd) return 13;
	SETO(c->io, "szReceive", STR, (*e)->NewString(e, m->text, c->len < 0 ? 0 : c->len < m->len ? c->len : m->len));
	return 0;
}

static jint op_sendreceive(struct call *c)
{
	jint rc = op_send(c);

	return rc ? rc : op_receive(c);
}

#define CMDCALL(name, fn) \
	JNIEXPORT jint JNICALL Java_com_dralarel_comm_Comm_##name(JNIEnv *e, jobject o, jint id, jint cmd, \
		jint len, jobject io) \
	{ \
		struct call c = { e, io, id, cmd, len }; \
		return iocall(&c, fn); \
	}
CMDCALL(sendcmd, op_send)
CMDCALL(receivecmd, op_receive)
CMDCALL(sendreceivecmd, op_sendreceive)
