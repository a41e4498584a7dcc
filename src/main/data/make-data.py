#!/usr/bin/env python3
"""Writes the game data under src/main/resources in the formats the game's readers define.
Run from anywhere: python3 src/main/data/make-data.py"""
import os, struct, zlib, sys
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')

class W:
    def __init__(s): s.b = bytearray()
    def i(s, v): s.b += struct.pack('>i', v); return s
    def s16(s, v): s.b += struct.pack('>h', v); return s
    def by(s, v): s.b += struct.pack('>b', v); return s
    def bo(s, v): s.b += struct.pack('>?', v); return s
    def l(s, v): s.b += struct.pack('>q', v); return s
    def f(s, *vs):
        for v in vs: s.b += struct.pack('>f', v)
        return s
    def u(s, t):
        e = t.encode('utf-8'); s.b += struct.pack('>H', len(e)) + e; return s
    def hdr(s): s.b += b'SIA\x00\x01\x00' + b'\x00'; return s

def save(path, data):
    p = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(bytes(data))

def bmp(w=1, h=1):
    row = (w * 3 + 3) & ~3
    size = 54 + row * h
    b = bytearray(b'BM') + struct.pack('<IHHI', size, 0, 0, 54)
    b += struct.pack('<IiiHHIIiiII', 40, w, h, 1, 24, 0, row * h, 2835, 2835, 0, 0)
    b += bytes(row * h)
    return b

def png(w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def wav(ms=200):
    n = 8000 * ms // 1000
    data = bytes([128]) * n
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', n) + data)

# ---- key map (same table as the built-in one) ----
pairs = [(-6,0),(-7,1),(-3,5),(-4,6),(-1,3),(-2,4),(-5,7),(-11,2),(42,17),(35,19),(48,18),(49,8),(50,9),(51,10),(52,11),(53,12),(54,13),(55,14),(56,15),(57,16)]
k = W().hdr().i(len(pairs)).i(57).i(-11)
for c, b in pairs: k.i(c).i(b)
save('/system/key.sia', k.b)

# ---- action tables (stand-in format: count, then frames per action in 16.16) and tracks ----
def mtra(path, frames):
    w = W().i(len(frames))
    for n in frames: w.i(n * 65536)
    save(path, w.b)

def track(path, tid, table, loops):
    w = W().hdr().i(0).i(tid).by(1).u(table).i(len(loops))
    for i, lp in enumerate(loops):
        w.i(0).i(i).by(1 if lp else 0).by(1).i(0)
    save(path, w.b)

mtra('/models/soldier.mtra', [8, 8, 4, 4, 4, 8, 4, 10, 5])
track('/models/soldier.trk', 1, '/models/soldier.mtra', [1, 1, 0, 0, 0, 1, 0, 0, 0])
mtra('/models/weapon.mtra', [4, 4, 3])
track('/models/weapon.trk', 2, '/models/weapon.mtra', [1, 0, 0])
mtra('/models/npcweapon.mtra', [8, 8, 4, 4, 8, 8, 4, 10, 5])
track('/models/npcweapon.trk', 3, '/models/npcweapon.mtra', [1, 1, 0, 0, 1, 1, 0, 0, 0])

# ---- models ----
def model(name, figure=True, trk=None, frame=-1, sprite=None):
    w = W().hdr()
    if sprite:
        w.i(1).by(1).u(sprite)
    else:
        w.i(1).by(5).u('/models/%s.mbac' % name).u('/models/%s.bmp' % name)
        save('/models/%s.mbac' % name, b'')
        save('/models/%s.bmp' % name, bmp())
    if trk:
        w.i(1).u(trk[0]).i(trk[1]).i(frame)
    else:
        w.i(0).i(-1).i(-1)
    save('/models/%s.sia' % name, w.b)

for m in ['room', 'hall', 'crate', 'door', 'medkit', 'ammo', 'grenades', 'shader', 'grenade_fly', 'exit']:
    model(m)
model('soldier', trk=('/models/soldier.trk', 1), frame=0)
for m in ['weapon_mr_ak', 'weapon_mr_saber']:
    model(m, trk=('/models/npcweapon.trk', 3), frame=0)
for m in ['ak', 'rifle', 'mp5', 'knife', 'grenade']:
    model(m, trk=('/models/weapon.trk', 2), frame=0)
save('/textures/fireflamew_36x34.bmp', bmp(36, 34))
save('/textures/fireflamem_36x34.bmp', bmp(36, 34))
save('/textures/hint.png', png(48, 16, (255, 200, 0)))
save('/sounds/alarm.wav', wav())

# ---- entities ----
def entity(path, typ, modelpath=None):
    w = W().hdr().u(typ)
    if modelpath: w.u(modelpath)
    save(path, w.b)
entity('/entities/player.sia', 'player')
entity('/entities/AK.sia', 'AkEntity', '/models/ak.sia')
entity('/entities/rifle.sia', 'CaptureState', '/models/rifle.sia')
entity('/entities/knife.sia', 'KnifeEntity', '/models/knife.sia')
entity('/entities/MP5.sia', 'Mp5Entity', '/models/mp5.sia')
entity('/entities/grenade.sia', 'ChargeShot', '/models/grenade.sia')
entity('/entities/weapon_mr_AK.sia', 'WeaponEntity', '/models/weapon_mr_ak.sia')
entity('/entities/weapon_mr_SABER.sia', 'WeaponEntity', '/models/weapon_mr_saber.sia')

# ---- level spaces ----
VIS = 0x9            # enabled and shown
POS = 0x8000
ANIM = 0x10000000
CHILDREN = 0x1800000 # tick and draw children
RADIUS = 0x40000000

class Space:
    def __init__(s, layer):
        s.strings = []; s.nodes = W(); s.count = 0; s.boxes = []; s.events = []; s.layer = layer
    def str(s, t):
        if t not in s.strings: s.strings.append(t)
        return s.strings.index(t) + 1
    def node(s, typ, id, name, flags, pos=None, model=0, radius=None, frame=-1):
        w = s.nodes; s.count += 1
        if pos: flags |= POS
        if radius: flags |= RADIUS
        w.u(typ).i(0).i(id).u(name).by(0).l(flags).by(model)
        if pos: w.f(*pos)
        w.i(frame)
        if radius: w.f(radius)
        return w
    def box(s, lo, hi, obstacles=(), solid=False, hits=()):
        s.boxes.append((lo, hi, obstacles, solid, hits))
    def data(s):
        w = W().hdr().i(len(s.strings))
        for t in s.strings: w.u(t)
        w.i(s.layer).i(s.count); w.b += s.nodes.b
        w.i(len(s.boxes))
        for n, (lo, hi, obs, solid, hits) in enumerate(s.boxes):
            w.i(n).f(*lo).f(*hi).bo(solid).f(0, 0, 0).by(0).i(len(obs))
            for m, (olo, ohi) in enumerate(obs): w.i(100 + m).f(*olo).f(*ohi)
            w.i(len(hits))
            for m, (olo, ohi) in enumerate(hits): w.i(200 + m).f(*olo).f(*ohi)
        w.i(len(s.events))
        for e in s.events: w.u(e[0]).bo(e[1]).bo(e[2]).u(e[3])
        return w.b

def geometry(s, model):
    s.node('notransgeneric', 9000 + s.layer, 'geometry%d' % s.layer, VIS, model=s.str(model))

def pickup(s, id, name, pos, model, kind, value):
    s.node('prop', id, name, VIS | 0x80, pos).by(s.str(model)).by(kind).by(0).i(value)

def soldier(s, id, name, pos, weapon_bits, target=0, flags=0):
    s.node('actor', id, name, ANIM | CHILDREN | flags, pos).by(s.str('/models/soldier.sia')).l(weapon_bits).i(target)

def spawner(s, id, members, points, min_count, max_count, cooldown):
    w = s.node('spawner', id, 'spawner%d' % id, VIS | 0x80)
    w.i(0).i(0xE000).i(max_count).i(min_count).i(cooldown)
    w.i(len(members))
    for m in members: w.by(s.str(m))
    w.i(len(points))
    for p, r in points: w.i(0).f(*p).f(r).f(r).by(0)
    w.u('spawner')

def launcher(s, id, name, pos, ext):
    s.node('gate', id, name, VIS, pos).by(s.str('/models/exit.sia')).f(0).f(ext[0], ext[2], ext[1]).by(0)

def nav(path, xs, zs):
    """A grid of quads over the walkable area, each cut into two clockwise triangles."""
    verts = [(x, z) for z in zs for x in xs]
    nx = len(xs)
    tris = []
    for j in range(len(zs) - 1):
        for i in range(nx - 1):
            a = j * nx + i; b = a + 1; c = a + nx; d = c + 1
            tris.append((a, c, b)); tris.append((b, c, d))
    def cw(t):
        (ax, az), (bx, bz), (cx, cz) = verts[t[0]], verts[t[1]], verts[t[2]]
        return t if (bx - ax) * (cz - az) - (bz - az) * (cx - ax) < 0 else (t[0], t[2], t[1])
    tris = [cw(t) for t in tris]
    edges = {}
    for ti, t in enumerate(tris):
        for e in ((t[0], t[1]), (t[1], t[2]), (t[2], t[0])):
            key = tuple(sorted(e)); edges.setdefault(key, []).append(ti)
    keys = list(edges)
    w = W().hdr().i(1).s16(len(verts))
    for n, (x, z) in enumerate(verts): w.i(n).s16(x).s16(z)
    w.s16(len(keys))
    for n, key in enumerate(keys):
        ts = edges[key] + [-1]
        w.i(n).s16(key[0]).s16(key[1]).s16(ts[0]).s16(ts[1])
    w.s16(len(tris))
    for ti, t in enumerate(tris):
        es = [keys.index(tuple(sorted(e))) for e in ((t[0], t[1]), (t[1], t[2]), (t[2], t[0]))]
        w.i(ti).s16(es[0]).s16(es[1]).s16(es[2]).s16(t[0]).s16(t[1]).s16(t[2]).s16(0)
    w.i(0)
    save(path, w.b)

AK, SABER = 0x400000 | 0x80000000, 0x200000 | 0x80000000  # the second bit: a kill counts

# level 1: a room (plane 0) with a crate, a hall to the north (plane 1) that ends at the exit
m = Space(0)
geometry(m, '/models/room.sia')
m.node('locator', 1, 'start', 0, (0, 0, 150))
m.node('generic', 2, 'crate', VIS, (0, 0, -110), model=m.str('/models/crate.sia'))
pickup(m, 1001, 'medkit', (120, 0, 120), '/models/medkit.sia', 0, 25)
pickup(m, 1002, 'grenades', (-120, 0, 120), '/models/grenades.sia', 1, 2)
pickup(m, 1003, 'akammo', (120, 0, -60), '/models/ammo.sia', 3, 30)
pickup(m, 1005, 'rifleammo', (150, 0, -150), '/models/ammo.sia', 4, 5)
pickup(m, 1006, 'key', (-180, 0, 180), '/models/ammo.sia', 5, 1)
pickup(m, 1007, 'ak', (180, 0, 180), '/models/ammo.sia', 6, 1)
pickup(m, 1008, 'rifle', (-180, 0, -100), '/models/ammo.sia', 7, 1)
pickup(m, 1009, 'card', (180, 0, 100), '/models/ammo.sia', 8, 1)
# what each soldier drops when it comes back in the arena: hidden until then
for n in range(3):
    m.node('prop', 1010 + n, 'drop%d' % n, 0, (0, 0, 0)).by(m.str('/models/ammo.sia')).by(3).by(0).i(10)
soldier(m, 2001, 'soldier1', (0, 0, -180), AK, 1010)
soldier(m, 2002, 'soldier2', (100, 0, -180), AK, 1011)
soldier(m, 2003, 'guard', (-150, 0, -150), SABER, 1012)
spawner(m, 3000, ['soldier1', 'soldier2'], [((0, 0, 40), 70), ((0, 0, -160), 50)], 2, 2, 500)
m.node('Toggle', 3001, 'door', VIS, (0, 0, -195), model=0).by(m.str('/models/door.sia')).bo(True).bo(True)
zone = m.node('ZoneTrigger', 3002, 'zone', 0)
zone.by(0).bo(False).f(-200, 0, -60).f(-140, 100, 60).i(2).i(3001).i(0).i(2003).i(500)
area = m.node('AreaTrigger', 3003, 'briefing', 0)
area.by(0).bo(False).f(140, 0, -60).f(200, 100, 60).by(0).i(3)
area.u('BRIEFING: CLEAR THE BASE').i(0).i(1500).i(0).i(-1).i(1)
area.u('/textures/hint.png').i(1).i(1500).i(0).i(-1).i(2)
area.u('/sounds/alarm.wav').i(2).i(500).i(0).i(-1).i(-1)
m.node('portal', 3004, 'roomdoor', 0, (0, 0, -180), radius=30).i(0).i(0).i(0).i(1).i(0)
m.box((-200, 0, -200), (200, 100, 200), [((-50, 0, -120), (50, 60, -100))], hits=[((-100, 0, 20), (-80, 100, 40))])
m.node('generic', 3, 'pillar', VIS, (-90, 0, 30), model=m.str('/models/crate.sia'))
save('/levels/level1.sia', m.data())

sec = Space(1)
geometry(sec, '/models/hall.sia')
sec.node('portal', 3005, 'hallway', 0, (0, 0, -240), radius=30).i(0).i(1).i(0).i(1).i(1)
pickup(sec, 1004, 'mp5ammo', (20, 0, -300), '/models/ammo.sia', 2, 30)
launcher(sec, 3006, 'exit1', (0, 0, -380), (40, 60, 20))
sec.box((-40, 0, -400), (40, 100, -200))
sec.events.append(('exit1', True, True, 'level2'))
save('/levels/level1_sec.sia', sec.data())
nav('/levels/level1.nav', [-200, -100, 0, 100, 200], [-200, -100, 0, 100, 200])

# level 2: one room with a spawner and an exit to level 3
m = Space(0)
geometry(m, '/models/room.sia')
m.node('locator', 1, 'start', 0, (0, 0, 150))
pickup(m, 1101, 'medkit', (-100, 0, 0), '/models/medkit.sia', 0, 50)
m.node('prop', 1110, 'drop0', 0, (0, 0, 0)).by(m.str('/models/ammo.sia')).by(3).by(0).i(10)
soldier(m, 2101, 'soldier3', (0, 0, -150), AK, 1110, flags=0x100000000)  # spawns at once
spawner(m, 3100, ['soldier3'], [((0, 0, 0), 70)], 1, 1, 500)
m.box((-200, 0, -200), (200, 100, 200))
save('/levels/level2.sia', m.data())
sec = Space(0)
launcher(sec, 3101, 'exit2', (0, 0, -180), (40, 60, 20))
sec.events.append(('exit2', True, True, 'level3'))
save('/levels/level2_sec.sia', sec.data())
nav('/levels/level2.nav', [-200, 0, 200], [-200, 0, 200])

# level 3: the last room; node 2009000101 is the one the player's restore switches off here
m = Space(0)
geometry(m, '/models/room.sia')
m.node('locator', 1, 'start', 0, (0, 0, 150))
m.node('generic', 2009000101, 'beacon', VIS, (0, 0, 0), model=m.str('/models/crate.sia'))
m.box((-200, 0, -200), (200, 100, 200))
save('/levels/level3.sia', m.data())
nav('/levels/level3.nav', [-200, 0, 200], [-200, 0, 200])

# ---- the world: its levels and the models loaded with it ----
strings = []
def ws(t):
    if t not in strings: strings.append(t)
    return strings.index(t) + 1
levels = [('level1', '/levels/level1.sia', '/levels/level1_sec.sia', '/levels/level1.nav'),
          ('level2', '/levels/level2.sia', '/levels/level2_sec.sia', '/levels/level2.nav'),
          ('level3', '/levels/level3.sia', '', '/levels/level3.nav')]
bones = W()
for name, a, b, c in levels:
    bones.s16(ws(name)).s16(ws(a)).s16(ws(b) if b else 0).s16(ws(c)).by(0).by(0).by(0)
children = W().i(1).s16(1).by(0).i(1).s16(2).by(0).i(0)
res = ['/models/room.sia', '/models/soldier.sia']
for r in res: ws(r)
w = W().hdr().i(len(levels)).i(0).i(len(strings))
for t in strings: w.u(t)
w.s16(0).s16(0); w.b += bones.b; w.b += children.b
w.s16(0).s16(len(res))
for r in res: w.s16(ws(r))
w.s16(0)
save('/world.sia', w.b)
