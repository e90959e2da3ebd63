#!/usr/bin/env python3
"""Writes every binary resource of the game into src/main/resources: blank placeholder art (flat
coloured images of the sizes the code indexes), the frame-set files, the level maps and the three
ringtones. Run it from the repository root; it rebuilds the same files each time."""
import os, struct, zlib

OUT = os.path.join("src", "main", "resources")


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def png_parts(w, h, pixel):
    """Signature and IHDR, PLTE (with tRNS), IDAT and IEND of an 8-bit indexed image."""
    rows = b"".join(b"\0" + bytes(pixel(x, y) for x in range(w)) for y in range(h))
    head = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    return head, chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")


def palette(*colours, clear=False):
    plte = chunk(b"PLTE", b"".join(bytes(c) for c in colours))
    return plte + (chunk(b"tRNS", b"\0") if clear else b"")


def png(w, h, colour, pixel=lambda x, y: 0):
    head, rest = png_parts(w, h, pixel)
    return head + palette(colour, (0, 0, 0), (255, 255, 255), clear=False) + rest


def split_image(w, h, pixel):
    """The .img form GameCanvas.loadImage reads: PNG length, header size, PNG without PLTE."""
    head, rest = png_parts(w, h, pixel)
    return struct.pack(">II", len(head + rest), len(head)) + head + rest


def split_palette(*colours):
    data = palette(*colours, clear=True)
    return struct.pack(">I", len(data)) + data


def frame_sets(sets):
    """Frame-set file: short 2*count, then per set: int len, PNG, int 2+12*F, short, F frames."""
    out = struct.pack(">h", 2 * len(sets))
    for w, h, colour, frames in sets:
        image = png(w, h * len(frames) if isinstance(frames, list) else h, colour)
        if not isinstance(frames, list):
            frames = [(0, 0, 0, 0, w, h)] * frames
        out += struct.pack(">I", len(image)) + image
        out += struct.pack(">Ih", 2 + 12 * len(frames), 0) + b"".join(struct.pack(">6h", *f) for f in frames)
    return out


def level(width, height, tiles, start, placed, entries):
    """One level's two blocks: the tile map and its start, placed and entry triples."""
    data = bytes([width - 100, 100, height]) if width > 127 else bytes([width, 0, height])
    data += bytes(t & 0xFF for row in tiles for t in row)
    block_a = struct.pack(">II", len(data) + 4, 0) + data
    pad = list(start) + [len(placed)] + [v for t in placed for v in t] + [len(entries)] + [v for t in entries for v in t]
    block_b = struct.pack(">Ih", 2 * len(pad) + 2, 0) + b"".join(struct.pack(">h", v) for v in pad)
    return block_a + block_b


def ground_map(width, height, background, extra=()):
    """Ground on the last row, a wall at each end, a platform and a tile drawn in front."""
    wall, front = (25, 75) if background == 0 else (16, 80)
    tiles = [[0] * width for _ in range(height)]
    tiles[height - 1] = [1] * width
    for row in (height - 3, height - 2):
        tiles[row][0] = tiles[row][width - 1] = wall
    for col in range(12, 16):
        tiles[height - 4][col] = 5
    tiles[height - 2][30] = front
    for col, row, tile in extra:
        tiles[row][col] = tile
    return tiles


def ringtone(notes):
    """A Smart Messaging ringing tone: one pattern of notes (note 1-12, duration 0-5)."""
    bits = "00000010" + "0100101" + "0011101" + "001" + "0000" + "00000001"
    bits += "000" + "00" + "0000" + format(len(notes) + 1, "08b")
    bits += "100" + format(10, "05b")
    for note, duration in notes:
        bits += "001" + format(note, "04b") + format(duration, "03b") + "00"
    bits += "0" * (-len(bits) % 8)
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    # Font: 54 glyph cells of 5x7; a glyph is a block with a clear last column, the space is clear.
    glyph = lambda x, y: 0 if x % 5 == 4 or x // 5 == 11 else 1
    write("font.img", split_image(54 * 5, 7, glyph))
    write("gold.plt", split_palette((0, 0, 0), (255, 187, 34)))
    write("silver.plt", split_palette((0, 0, 0), (187, 204, 238)))
    write("font.dat", bytes([54, 7]) + b"".join(struct.pack(">hhb", i * 5, 0, 5) for i in range(54)))
    write("iplaylogo.png", png(96, 48, (40, 80, 160)))
    write("snklogo.png", png(96, 48, (160, 40, 40)))
    # m4.bin: scroll arrows (up half, down half), the in-game banner and the HUD icon.
    images = [png(16, 8, (255, 187, 34), lambda x, y: 1 if (x < 8) == (y < 4) else 0), png(60, 10, (200, 0, 0)), png(24, 10, (0, 160, 0))]
    write("m4.bin", struct.pack(">h", 0) + b"".join(struct.pack(">I", len(i)) + i for i in images))
    write("static.bin", frame_sets([(10, 7, (255, 255, 0), 32), (12, 12, (0, 200, 200), 32), (8, 8, (128, 128, 128), 32), (5, 7, (255, 255, 255), 32)]))
    panels = [(0, 0, 0, 0, 100, 20), (0, 0, 0, 20, 80, 12), (0, 0, 0, 32, 40, 16), (0, 0, 0, 48, 40, 16)]
    write("menu.bin", frame_sets([(100, 16, (220, 120, 0), panels)]))
    write("marco.bin", frame_sets([(20, 24, (0, 90, 255), 32), (8, 4, (255, 255, 0), 32), (8, 8, (0, 120, 0), 32)]))
    write("tank.bin", frame_sets([(32, 24, (90, 120, 60), 32), (12, 8, (60, 90, 40), 32), (6, 6, (255, 160, 0), 32)]))
    write("s.bin", frame_sets([(20, 24, (180, 150, 90), 32)]))
    write("e1.bin", frame_sets([(16, 16, (150, 60, 150), 32), (40, 24, (100, 100, 120), 32), (6, 6, (40, 40, 40), 32)]))
    write("e2.bin", frame_sets([(4, 4, (0, 0, 0), 32), (20, 24, (200, 100, 100), 32), (24, 20, (100, 200, 100), 32)]))
    write("e3.bin", frame_sets([(20, 16, (100, 100, 200), 32), (16, 16, (200, 200, 100), 32), (20, 20, (120, 0, 0), 32)]))
    write("m1.bin", frame_sets([(8, 8, (255, 240, 120), 32), (10, 10, (255, 120, 0), 32), (16, 24, (240, 200, 160), 32)]))
    write("m2.bin", frame_sets([(24, 24, (255, 80, 0), 32)]))
    write("bj.png", png(64, 40, (110, 150, 110)))
    write("bu.png", png(32, 32, (90, 70, 60)))
    # Tile strips: tile n is the 12x12 cell at y (n - 1) * 12; both strips hold tiles 1 to 88.
    names = ["training", "jungle", "underground", "hideout", "village", "cave", "controlroom"]
    for i, name in enumerate(names):
        write(name + "A.dat", split_image(12, 12 * 88, lambda x, y: 1 if y % 12 and x % 12 else 2))
        write(name + "B.dat", split_palette((0, 0, 0), (150, 110, 60 + 20 * i), (60, 40, 20)))
    # Levels 1 to 4 in maps1.bin, 5 to 7 in maps2.bin; a triple is (code, column, row).
    levels = [
        (0, [], [(206, 8, 9), (100, 14, 9), (200, 18, 9), (1, 24, 9)]),
        (1, [(3, 10, 6)], [(102, 12, 9), (201, 16, 9), (203, 20, 9), (7, 26, 9), (205, 30, 9)]),
        (0, [], [(103, 12, 9), (6, 18, 5), (202, 22, 9), (207, 26, 9)]),
        (1, [], [(3, 14, 4), (208, 18, 9), (209, 22, 9), (204, 26, 9)]),
        (0, [], [(100, 14, 9), (102, 20, 9), (210, 24, 9), (200, 28, 9)]),
        (1, [], [(9, 14, 6), (1, 18, 9), (8, 22, 4), (200, 26, 9)]),
    ]
    blocks = []
    for background, placed, entries in levels:
        blocks.append(level(40, 11, ground_map(40, 11, background), (2, 7), placed, entries))
    blocks.append(level(56, 22, ground_map(56, 22, 0), (2, 18), [], [(13, 0, 0), (200, 6, 20), (100, 10, 20), (200, 30, 20)]))
    write("maps1.bin", struct.pack(">h", 0) + b"".join(blocks[:4]))
    write("maps2.bin", struct.pack(">h", 0) + b"".join(blocks[4:]))
    tune = [(1, 3), (5, 3), (8, 3), (1, 2)] * 10
    write("theme.ott", ringtone(tune).ljust(108, b"\0")[:108])
    write("explosion.ott", ringtone([(1, 4), (1, 4)]).ljust(38, b"\0"))
    write("pickup.ott", ringtone([(8, 4), (12, 4)]).ljust(29, b"\0"))


if __name__ == "__main__":
    main()
