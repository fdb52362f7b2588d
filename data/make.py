#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, in the formats the reading code defines
(AppConfig, ResourcePack, ResourceTable, TileMap.load, SpriteSet.load, ScriptRunner).
Images are plain single-colour placeholders. Run from anywhere: python3 data/make.py"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def png(w, h, colours):
    """A PNG of w x h; colours is one (r, g, b) or a list of them, one per band of equal width."""
    if isinstance(colours, tuple):
        colours = [colours]
    band = w // len(colours)
    row = b''.join(bytes(colours[min(x // band, len(colours) - 1)]) for x in range(w))
    raw = b''.join(b'\0' + row for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def lzss_literals(data):
    """LZSS stream of literals only: a flag byte 0xFF before each 8 bytes (AppConfig.decompress)."""
    out = b''
    for i in range(0, len(data), 8):
        out += b'\xff' + data[i:i + 8]
    return out


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def startup():
    # fields: 0 name, 1 version, 2 -, 3 splash images, 4 true/false, 5-7 -, 8 About text
    about = '仙剑传说 1.0\n一个小小的角色扮演游戏:在村子里和村民说话,接受任务,打败野外的怪物。\n方向键移动,5键攻击和对话。'
    fields = ['smlt', '1.0', '0', '1', 'true', '0', '0', '0', about]
    write('/ppm.o', lzss_literals(b'\0' + utf(''.join(f + '^' for f in fields))))
    write('/sp1.png', png(120, 60, (200, 160, 40)))
    write('/bg.png', png(240, 320, (20, 40, 90)))
    for i in range(10):
        write('/logo/logo%d.png' % i, png(40, 30, (150 + i * 10, 60, 60)))
    write('/logo/logo10.png', png(170, 120, (60, 60, 150)))
    # three 36x17 frames (TileSheet): 0, 1, 2 are the window backgrounds
    write('/res/r4.png', png(108, 17, [(120, 90, 50), (60, 90, 140), (220, 210, 170)]))
    write('/res/rect.png', png(24, 12, (255, 255, 255)))


def table(columns, rows):
    """ResourceTable: columns are (column number, 'b'|'h'|'i'|'s'); rows list the cells in that order."""
    num = [(i, c) for i, c in enumerate(columns) if c[1] != 's']
    txt = [(i, c) for i, c in enumerate(columns) if c[1] == 's']
    size = {'b': 1, 'h': 2, 'i': 4}
    out = struct.pack('>bh', len(num), len(rows)) + bytes(size[c[1]] for _, c in num)
    out += struct.pack('>b', len(txt)) + bytes(c[0] for _, c in num) + bytes(c[0] for _, c in txt)
    for row in rows:
        for i, c in num:
            out += struct.pack('>' + c[1], row[i])
    return out + utf('^'.join(row[i] for row in rows for i, _ in txt))


def pack(entries):
    """ResourcePack: entries are (name with leading /, bytes)."""
    data = b''.join(d for _, d in entries)
    body = struct.pack('>i', len(data)) + data + struct.pack('>i', len(entries))
    for name, d in entries:
        body += struct.pack('>i', len(d)) + utf(name.lstrip('/'))
    return struct.pack('>i', len(body)) + body


def anim(images, groups, parts):
    """SpriteSet .at: images list each image's cells (x, y, w, h); groups list frames, a frame lists
    (part, ticks); a part is (pieces (dx, dy, cell, image, transform), attack box or None, body box)."""
    out = struct.pack('>bbb', 0, len(images), len(groups))
    for frames in groups:
        out += struct.pack('>b', len(frames))
        for seq in frames:
            out += struct.pack('>b', len(seq)) + b''.join(struct.pack('>h', p * 100 + t) for p, t in seq)
    for cells in images:
        out += struct.pack('>h', len(cells))
        for x, y, w, h in cells:
            out += struct.pack('>ih', x + y * 1000 + w * 1000000, h)
    out += struct.pack('>h', len(parts))
    for pieces, attack, body in parts:
        out += struct.pack('>h', len(pieces))
        for dx, dy, cell, image, transform in pieces:
            out += struct.pack('>hhh', dx, dy, cell * 100 + image * 10 + transform)
        out += struct.pack('>?', attack is not None)
        if attack:
            out += struct.pack('>hhhh', *attack)
        out += struct.pack('>hhhh', *body)
    return out


def script(text):
    """Script text: lines end with CRLF, the first line is a title the runner skips."""
    return text.strip().replace('\n', '\r\n').encode('utf-8') + b'\r\n'


def game_map(image, cols, rows, layer1, layer2=None, labels=(), npcs=(), attrs=None):
    """TileMap.load: layer1/layer2 are rows of tile ids; labels (tile index, script); npcs (x, y, 'id[,d]')."""
    tiles = [t for r in layer1 for t in r] + ([t for r in layer2 for t in r] if layer2 else [])
    out = utf(image) + struct.pack('>bbbbb', cols, rows, 16, 16, 2 if layer2 else 1)
    out += struct.pack('>%db' % len(tiles), *tiles) + bytes(attrs or [0] * (cols * rows))
    out += struct.pack('>b', len(labels)) + b''.join(struct.pack('>h', i) + utf(s) for i, s in labels)
    out += struct.pack('>b', len(npcs)) + b''.join(struct.pack('>bb', y, x) + utf(n) for x, y, n in npcs)
    return out


def tables():
    npc = table([(0, 'b'), (1, 's'), (2, 'b'), (3, 'b'), (4, 'b'), (5, 'b'), (6, 's'), (7, 's')], [
        # id, name, type, speed, action interval, shadow height, images, animation
        [0, '少侠', 1, 4, 3, 8, 'hero', 'actor'],
        [1, '村长', 0, 2, 10, 8, 'elder', 'actor'],
        [2, '野狼', 1, 2, 8, 8, 'wolf', 'actor'],
    ])
    miss = table([(0, 'b'), (1, 's'), (2, 's'), (3, 'b'), (4, 'i'), (5, 'i'), (6, 'i'), (7, 'b'),
                  (8, 'h'), (9, 'h'), (10, 'i'), (11, 'i'), (12, 'i')], [
        # id, title, description, type, giver, report to, target, kills, min level, max level, unused
        [0, '除狼害', '村外的野狼伤了不少村民,去除掉3只野狼,再回来找村长。', 1, 1, 1, 2, 3, 0, 10, 0, 0, 0],
    ])
    effect = [0, '', 1, 0, 30, 0, 0, 0, 0, 0, 0, 'spark', 'fx', 1]
    rows = [list(effect) for _ in range(13)]
    for i, r in enumerate(rows):
        r[0] = i
    # id, name, life, spread, duration, start frame, -, -, attack delay, -, damage, image, animation, order
    rows[5] = [5, '斩', 1, 0, 30, 1, 0, 0, 15, 0, 1, 'slash', 'fx', 1]
    rows[7] = [7, '星', 1, 0, 30, 100, 0, 0, 0, 0, 0, 'spark', 'fx', 1]
    rows[8] = [8, '环', 0, 4, 30, 0, 0, 0, 0, 0, 0, 'spark', 'fx', 1]
    rows[9] = [9, '三', 0, 2, 30, 0, 0, 0, 0, 0, 0, 'spark', 'fx', 1]
    rows[12] = [12, '伤', 1, 0, 30, 0, 0, 0, 0, 0, 0, 'blood', 'fx', 1]
    skill = table([(0, 'b'), (1, 's'), (2, 'b'), (3, 'b'), (4, 'b'), (5, 'b'), (6, 'b'), (7, 'b'), (8, 'b'),
                   (9, 'b'), (10, 'i'), (11, 's'), (12, 's'), (13, 'b')], rows)
    write('/data.z1', pack([('/npc.xls', npc), ('/miss.xls', miss), ('/skill.xls', skill)]))


def sprites():
    # actors: 16x24, feet at the sprite's position; group 0 stand, 1 walk, 2 act; frame = facing
    body = (-8, -24, 16, 24)
    piece = [(-8, -24, 0, 0, 0)]
    actor = anim([[(0, 0, 16, 24)]],
                 [[[(0, 5)]] * 4, [[(0, 2), (0, 2)]] * 4, [[(0, 2), (1, 2), (0, 2)]] * 4],
                 [(piece, None, body), (piece, (-30, -40, 60, 60), body)])
    write('/res/actor.at', actor)
    write('/res/hero.png', png(16, 24, (230, 60, 40)))
    write('/res/elder.png', png(16, 24, (240, 220, 120)))
    write('/res/wolf.png', png(16, 24, (110, 110, 120)))
    # effects: 16x16; frame = facing, the middle step strikes all round
    fx_body = (-8, -16, 16, 16)
    fx_piece = [(-8, -16, 0, 0, 0)]
    fx = anim([[(0, 0, 16, 16)]], [[[(0, 2), (1, 1), (0, 1)]] * 4],
              [(fx_piece, None, fx_body), (fx_piece, (-30, -40, 60, 60), fx_body)])
    write('/res/fx.at', fx)
    write('/res/slash.png', png(16, 16, (255, 255, 255)))
    write('/res/spark.png', png(16, 16, (255, 230, 0)))
    write('/res/blood.png', png(16, 16, (200, 0, 0)))
    # quest marker: frame = quest state 0 new, 1 taken, 2 done
    write('/res/miss.at', anim([[(0, 0, 8, 8), (8, 0, 8, 8), (16, 0, 8, 8)]], [[[(i, 5)] for i in range(3)]],
                               [([(-4, -10, i, 0, 0)], None, (-4, -10, 8, 8)) for i in range(3)]))
    write('/res/miss.png', png(24, 8, [(255, 220, 0), (160, 160, 160), (0, 220, 0)]))


# tiles of tiles.png: 1 grass, 2 path, 3 tree, 4 water, 5 flowers (layer 2), 6 gate; negative ids block
TILES = [(60, 150, 60), (190, 160, 100), (20, 80, 30), (40, 90, 200), (230, 120, 200), (130, 40, 160)]


def field(cols, rows, paths=(), blocks=(), gates=()):
    """Grass framed by trees; paths and gates are (x, y), blocks (x0, y0, x1, y1, tile)."""
    m = [[1] * cols for _ in range(rows)]
    for x in range(cols):
        m[0][x] = m[rows - 1][x] = -3
    for y in range(rows):
        m[y][0] = m[y][cols - 1] = -3
    for x0, y0, x1, y1, t in blocks:
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                m[y][x] = t
    for x, y in paths:
        m[y][x] = 2
    for x, y in gates:
        m[y][x] = 6
    return m


def maps():
    tiles = png(16 * len(TILES), 16, TILES)
    # camp: 24x24 tiles; the elder stands north of the hero's start, the path east leads to the gate
    # at (22, 8) and the cave, wolves of level 0-1 (-8:0,2) roam the south-west
    camp = field(24, 24, paths=[(5, y) for y in range(5, 8)] + [(x, 8) for x in range(5, 22)],
                 blocks=[(9, 3, 12, 6, -4), (15, 15, 18, 18, -3)], gates=[(22, 8)])
    flowers = [[0] * 24 for _ in range(24)]
    for x, y in [(3, 3), (7, 8), (15, 5), (19, 10), (8, 20)]:
        flowers[y][x] = 5
    camp_map = game_map('tiles', 24, 24, camp, flowers, labels=[(8 * 24 + 22, 'go2.s'), (6 * 24 + 3, 'scene.s')],
                        npcs=[(5, 4, '1,d'), (4, 17, '2'), (8, 19, '2,l'), (5, 20, '2')])
    write('/1.z1', pack([
        ('/1.s', script("""新手村
-8:0,2
0:/1.m,新手村
-9:5,8,u
-7:""")),
        ('/1.m', camp_map), ('/tiles.png', tiles),
        ('/go2.s', script("""去山洞
-2:/2.s,/2.z1""")),
        # a scene at (3, 6), north-west of the start; the path stops a row short of a point, so (4, 4) ends on
        # (4, 5): west on row 6 the hero would face this tile again, and on row 7 the added wolf may block it
        ('/scene.s', script("""奇遇
-5:前方似乎有动静……
-6:1,2
1:2,8,6,l
-10:12,12,0,4
-11:
9:0,5，5，3；5，7，1；4，4，2
11:1
2:0,一股奇异的力量涌入身体！
11:2
2:0,野狼被吓跑了！
13:2
4:传说中，这片土地上曾有仙人修炼，留下了无穷的力量。
10:1,100
5:10
-9:3,8,d
-3:
-5:这一行不会执行""")),
    ]))
    # cave: 16x16 tiles, the gate at (1, 8) leads back to the camp
    cave = field(16, 16, blocks=[(6, 3, 9, 5, -3), (6, 11, 9, 12, -4)], gates=[(1, 8)])
    write('/2.z1', pack([
        ('/2.s', script("""山洞
-8:2,5
0:/2.m,山洞
-9:3,8,r
-7:""")),
        ('/2.m', game_map('tiles', 16, 16, cave, labels=[(8 * 16 + 1, 'go1.s')], npcs=[(11, 8, '2'), (12, 3, '2')])),
        ('/tiles.png', tiles),
        ('/go1.s', script("""回营地
-2:/1.s,/1.z1""")),
    ]))


def scripts():
    write('/main.z1', pack([
        ('/ini.s', script("""变量
-1:m,rad""")),
        ('/main.s', script("""开始
-2:/1.s,/1.z1""")),
        # digit strips 0-9 for a hit and a double hit, and the miss mark
        ('/hurt1.png', png(60, 9, (255, 60, 60))), ('/hurt2.png', png(60, 9, (255, 200, 0))),
        ('/shan.png', png(20, 9, (255, 255, 255))),
    ]))
    write('/script.z1', pack([
        # the elder (npc 1) gives and rewards quest 0
        ('/n_1.s', script("""村长
-100:m0=0
2:1,少侠，村外的野狼伤了不少村民。你能到东南边的草地上，帮我除掉三只野狼吗？事成之后必有重谢。
-4:m0,1
-101:
-100:m0=1
2:1,野狼还在村外游荡，拜托你了。
12:
7:0
-101:
-100:m0=2
2:1,你真是村子的大恩人！这是给你的奖励。
8:0
-101:
-100:m0>2
2:1,村子又恢复了往日的平静。
-101:""")),
        # a wolf (npc 2) drops gold when it dies
        ('/die_2.s', script("""野狼
5:5""")),
    ]))


if __name__ == '__main__':
    startup()
    tables()
    sprites()
    maps()
    scripts()
