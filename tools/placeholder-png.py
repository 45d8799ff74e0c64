#!/usr/bin/env python3
"""Writes placeholder art: one solid disc on a transparent square per PNG, in a colour of its own.
Usage: placeholder-png.py OUT_DIR SIZE NAME... (the colour is taken from the name)."""
import hashlib, os, struct, sys, zlib, colorsys

def png(path, size, rgb):
    rows = b''
    r = size / 2.0
    for y in range(size):
        row = b'\0'
        for x in range(size):
            inside = (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r
            row += bytes(rgb + (255,)) if inside else b'\0\0\0\0'
        rows += row
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

out, size = sys.argv[1], int(sys.argv[2])
os.makedirs(out, exist_ok=True)
for name in sys.argv[3:]:
    hue = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65536.0
    rgb = tuple(int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.7, 0.85))
    png(os.path.join(out, name + '.png'), size, rgb)
