#!/usr/bin/env python3
"""Writes the game's data files (cfg.bin, scs.bin, kay.bin, choice.bin, css.bin) into
src/main/resources, in the formats that GameData's loaders read. Run: python3 tools/mkdata.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def frame(dur=4, act=0, clip=0, hw=8, h=16, a0=0, a1=0, ah=0, ride=0):
    """One 9-byte frame record (see Animator)."""
    return struct.pack('>BBBBBbbbb', dur, act, clip, hw, h, a0, a1, ah, ride)


def anim(mode, *frames):
    return (mode, list(frames))


def loop(n, mode=0, dur=4, **kw):
    return anim(mode, *[frame(dur, **kw) for _ in range(n)])


STAND, WALK, RUN, DASH_BACK, JUMP = 1, 2, 3, 4, 5
BODY = dict(hw=10, h=20)
# scene entries: behaviour code and its animations (each: mode, frames)
ENTRIES = [
    (1, [loop(2, dur=8, clip=1, hw=6, h=24), loop(2, clip=1, hw=6, h=24), loop(1, clip=1, hw=6, h=24),
         anim(0, frame(2, clip=1, hw=6, h=24), frame(2, clip=1, hw=6, h=24),
              frame(1, 1, 1, 6, 24, 4, 28, 24), frame(4, 0, 1, 6, 24, 4, 28, 24)),
         loop(2, clip=2, hw=6, h=24), loop(1, clip=1, hw=6, h=24), loop(1, dur=60, clip=2, hw=6, h=12),
         loop(1, clip=1, hw=6, h=14)]),
    (80, [loop(1, clip=3, hw=40, h=12) for _ in range(13)]),
    (888, [loop(6, dur=3, clip=4, hw=20, h=20)]),
    (1000, [loop(4, dur=3, clip=4, hw=12, h=12)]),
    (2005, [loop(10, dur=3, clip=0, hw=50, h=14), loop(30, dur=2, clip=0, hw=50, h=14), loop(4, dur=5, clip=0, hw=50, h=14)]),
    (722, [loop(1, clip=5, hw=10, h=16), loop(4, dur=3, clip=5, hw=10, h=16)]),
    (1002, [loop(2, dur=5, clip=6, hw=6, h=32), loop(4, dur=3, clip=6, hw=6, h=32),
            loop(2, dur=5, clip=6, hw=6, h=32), loop(4, dur=3, clip=6, hw=6, h=32)]),
    (727, [loop(1, clip=7, hw=20, h=40)]),
    (705, [loop(1, STAND, clip=7, hw=20, h=40), loop(1, clip=7, hw=20, h=40)]),
    (204, [loop(1, clip=2, hw=8, h=8), loop(15, dur=2, clip=2, hw=8, h=8)]),
    (213, [loop(1, clip=3, hw=20, h=8, ride=-8) for _ in range(5)]),
    (2011, [loop(1, clip=4, hw=12, h=4, ride=-4), loop(1, clip=4, hw=12, h=4, ride=-4)]),
    (3, [loop(1, hw=0, h=0)]),
    (7, [loop(1, clip=5, hw=6, h=8), loop(3, dur=2, clip=5, hw=6, h=8)]),
    (0x7dc, [loop(3, STAND, 3, clip=2, **BODY), loop(2, STAND, 6, clip=6, **BODY), loop(2, WALK, clip=6, **BODY),
             loop(2, RUN, 3, clip=6, **BODY), loop(3, STAND, clip=2, **BODY), loop(2, STAND, 8, clip=7, **BODY),
             loop(3, STAND, clip=6, **BODY)]),
    (0x62, [loop(3, STAND, 3, clip=2, **BODY)] * 4 +
           [loop(2, STAND, 6, clip=3, **BODY), loop(2, WALK, clip=3, **BODY), loop(3, STAND, clip=3, **BODY),
            loop(1, JUMP, 2, clip=3, **BODY), loop(1, clip=3, **BODY), loop(2, STAND, 3, clip=3, **BODY),
            loop(1, JUMP, 2, clip=3, **BODY), loop(1, clip=3, **BODY), loop(2, STAND, 3, clip=3, **BODY),
            loop(3, STAND, clip=2, **BODY), loop(2, STAND, 8, clip=7, **BODY), loop(3, STAND, clip=3, **BODY)]),
    (0x64, [loop(3, STAND, 3, clip=2, hw=12, h=28)] * 3 + [loop(1, STAND, clip=4, hw=12, h=28)] +
           [loop(2, STAND, 6, clip=4, hw=12, h=28)] * 2 +
           [loop(2, WALK, clip=4, hw=12, h=28), loop(2, RUN, 3, clip=4, hw=12, h=28),
            anim(STAND, *([frame(1, 0, 4, 12, 28)] * 11 + [frame(1, 1, 4, 12, 28, 8, 36, 1)])),
            anim(STAND, frame(3, 0, 4, 12, 28), frame(3, 1, 4, 12, 28, 8, 30, 28), frame(3, 0, 4, 12, 28)),
            anim(STAND, frame(3, 0, 4, 12, 28), frame(3, 1, 4, 12, 28, 8, 40, 20), frame(3, 0, 4, 12, 28))] +
           [loop(1, STAND, clip=4, hw=12, h=28)] * 3 + [loop(3, STAND, clip=2, hw=12, h=28)] +
           [loop(1, STAND, clip=4, hw=12, h=28)] * 3 +
           [loop(3, DASH_BACK, clip=2, hw=12, h=28), loop(4, STAND, clip=5, hw=12, h=28),
            loop(3, STAND, clip=2, hw=12, h=28), loop(3, STAND, clip=2, hw=12, h=28), loop(1, STAND, clip=4, hw=12, h=28),
            loop(3, STAND, clip=2, hw=12, h=28), loop(2, STAND, 8, clip=7, hw=12, h=28), loop(3, STAND, clip=4, hw=12, h=28)]),
    (0x321, [loop(1, STAND, clip=6, hw=14, h=40), loop(3, STAND, 3, clip=2, hw=14, h=40), loop(2, STAND, 6, clip=6, hw=14, h=40),
             loop(3, STAND, 3, clip=6, hw=14, h=40), loop(3, STAND, 3, clip=6, hw=14, h=40),
             anim(STAND, frame(4, 0, 6, 14, 40), frame(2, 1, 6, 14, 40), frame(4, 0, 6, 14, 40)),
             anim(STAND, frame(4, 0, 6, 14, 40), frame(2, 1, 6, 14, 40, -60, 60, -60), frame(4, 0, 6, 14, 40, -60, 60, -60)),
             loop(1, STAND, clip=6, hw=14, h=40), loop(6, STAND, 4, clip=2, hw=14, h=40),
             loop(2, STAND, 6, clip=7, hw=14, h=40), loop(3, STAND, 3, clip=7, hw=14, h=40),
             anim(RUN, frame(4, 0, 7, 14, 40), frame(2, 1, 7, 14, 40, 0, 30, 40), frame(4, 0, 7, 14, 40)),
             anim(RUN, frame(4, 0, 7, 14, 40), frame(4, 0, 7, 14, 40, 0, 30, 40)),
             loop(4, STAND, clip=2, hw=14, h=40)]),
    (0x377, [loop(6, dur=3, clip=3, hw=8, h=32, a0=-16, a1=16, ah=32)]),
]
CODES = [code for code, _ in ENTRIES]


def rec(code, x, y, box, flags=0, anim=0, vel=(0, 0, 0, 0), drop=0, attrs=0, params=()):
    """One placement record: the header of 15 shorts, then the behaviour parameters."""
    return [CODES.index(code), x, y, flags, anim] + list(box) + list(vel) + [drop, attrs] + list(params)


def boss_params(**p):
    out = [-1] * 36
    for k, v in p.items():
        out[int(k[1:]) - 15] = v
    return out


G = 335  # the lowest row of an actor standing on level 0's ground (its top is at 336)
AT = (0, 0, 0, 0)
FIGHTER = boss_params(k15=1, k24=15, k25=25, k26=30, k27=50, k28=65, k29=75, k30=90, k31=90, k32=20, k33=30,
                      k34=50, k35=50, k36=40, k37=20, k38=30, k39=20, k40=20, k41=15, k42=200, k43=40, k44=40,
                      k45=40, k46=24, k47=1, k48=1 << 8 | 5, k50=24)
LEVEL0 = [
    rec(1, 40, G, AT),
    rec(80, 120, 160, AT),
    rec(888, 120, 160, AT),
    rec(1000, 60, G, AT),
    rec(2005, 120, 160, AT, flags=4),
    rec(7, 100, 300, AT, drop=0 << 8 | 0),
    rec(7, 130, G, AT, drop=1 << 8 | 2),
    rec(722, 170, G, AT, params=[4]),
    rec(722, 200, G, AT, params=[19]),
    rec(1002, 250, G, (234, 280, 266, 340), params=[30]),
    rec(727, 310, G, (290, 290, 330, 340)),
    rec(705, 370, G, (350, 290, 390, 340)),
    rec(204, 445, 230, (420, 250, 470, 340), vel=(0, 0, 0, 40)),
    rec(213, 540, 320, (500, 250, 600, 340), params=[0, 1, 10, 0, 1]),  # starts left: its way home (params[4]) assumes a left or up start
    rec(213, 660, 304, (620, 250, 720, 340), params=[1, 1, 15, 0, 0]),
    rec(213, 780, 300, (740, 200, 840, 340), params=[2, 1, 0, 0, 0]),
    rec(2011, 900, G, AT, params=[8]),
    rec(0x377, 960, G, AT),
    rec(3, 1128, G, (1000, 0, 1256, 384), params=[1, -1, 25, -1, -1, -1, -1]),
    rec(0x64, 1180, G, (1150, 280, 1210, 340), params=FIGHTER),
    rec(0x7dc, 1400, G, (1360, 280, 1440, 340),
        params=boss_params(k15=1, k22=20, k23=30, k24=30, k25=70, k26=100, k27=1, k28=20, k29=100)),
    rec(722, 1432, G, AT, attrs=32, params=[0]),
    rec(0x62, 1600, G, (1560, 280, 1680, 340),
        params=boss_params(k15=1, k23=20, k24=40, k25=30, k26=70, k27=100, k28=1, k29=20, k30=100)),
    rec(0x321, 2000, 160, (1888, 0, 2540, 220), params=boss_params(k15=3, k23=24)),  # minion record: Boss reads 0x4000|23
    rec(0x377, 0, 0, AT, flags=2),
    rec(0x7dc, 1070, G, (1040, 280, 1110, 340),  # the arena's boss, removed when it dies
        params=boss_params(k15=1, k22=20, k23=30, k24=30, k25=70, k26=100, k27=0, k28=20, k29=100)),
]
LEVEL1 = [rec(1, 40, G, AT)]


def level0():
    cols, rows = 160, 24
    t = [[0] * cols for _ in range(rows)]
    for y in range(21, rows):
        for x in range(cols):
            t[y][x] = 10
    for y in range(rows):
        t[y][0] = t[y][cols - 1] = 10
    for x in (62, 79):  # the arena's low walls
        t[19][x] = t[20][x] = 10
    for x in (95, 96, 105, 106):  # pits
        t[21][x] = 13
    t[21][100] = t[21][101] = 12  # ledge floor between the pits
    for x, top in ((112, 19), (113, 19), (114, 17), (115, 17), (116, 15), (117, 15)):  # stairs
        for y in range(top, 21):
            t[y][x] = 17
    for x in range(118, cols):  # the plateau
        for y in range(13, 21):
            t[y][x] = 10
    return cols, rows, 0, t


def level1():
    cols, rows = 100, 24
    t = [[10 if y >= 21 or x in (0, cols - 1) else 0 for x in range(cols)] for y in range(rows)]
    return cols, rows, 1, t


def scene(records, script, seed):
    path, offsets = b'', []
    for r in records:
        offsets.append(len(path))
        path += struct.pack('>%dh' % len(r), *r)
    offsets.append(len(path))
    out = struct.pack('>hhihh', 0, script, seed, 0, len(records))
    out += struct.pack('>%di' % len(offsets), *offsets) + path
    out += struct.pack('>b', len(ENTRIES))
    for code, anims in ENTRIES:
        out += struct.pack('>hb', code, len(anims))
        for mode, frames in anims:
            out += struct.pack('>hb', mode, len(frames)) + b''.join(frames)
    return out + b'\0'


def main():
    scenes = [scene(LEVEL0, 0, 12345), scene(LEVEL1, 1, 777)]
    maps = [level0(), level1()]
    offs = [0]
    for s in scenes:
        offs.append(offs[-1] + len(s))
    cfg = struct.pack('>bb', 0, len(maps)) + struct.pack('>%di' % len(offs), *offs)
    cfg += struct.pack('>7h', 8, 0, 0, 0, len(ENTRIES), 18, 8)
    for cols, rows, scroll, t in maps:
        data = [cols, rows, scroll] + [v for row in t for v in row]
        cfg += struct.pack('>h%dh' % len(data), len(data), *data)
    tiles = (0, 8, 9, 10, 12, 13, 17)
    cfg += struct.pack('>b', len(tiles)) + b''.join(struct.pack('>hhbbb', k, i, k, 0, 0) for i, k in enumerate(tiles))
    scripts = [[[6, 1, 10, 0]], [[6, 1, 300, 0]]]  # walk right at the start; hold right on the auto-scroll level
    body, offs = b'', []
    for frames in scripts:
        offs.append(len(body))
        body += struct.pack('>h', len(frames))
        for groups in frames:
            body += struct.pack('>h', len(groups) // 4) + struct.pack('>%di' % len(groups), *groups)
    offs.append(len(body))
    kay = struct.pack('>bh', 0, len(scripts)) + struct.pack('>%di' % len(offs), *offs) + body

    def utf(s):
        b = s.encode('utf-8')
        return struct.pack('>H', len(b)) + b
    choice = struct.pack('>bh', 0, 1) + struct.pack('>2i', 0, 0)
    choice += struct.pack('>h', 0) + utf('菜单') + struct.pack('>h', 2)
    choice += struct.pack('>hh', 1, 0) + utf('返回游戏') + struct.pack('>hh', 1, 1) + utf('发出警报')
    css = struct.pack('>bh', 0, 2) + struct.pack('>6h', 255, 255, 255, 255, 224, 64)
    for name, data in (('cfg.bin', cfg), ('scs.bin', b''.join(scenes)), ('kay.bin', kay),
                       ('choice.bin', choice), ('css.bin', css)):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


main()
