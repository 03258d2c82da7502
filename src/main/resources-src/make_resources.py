#!/usr/bin/env python3
"""Writes the start's resources into src/main/resources (run from anywhere).

/theme.res: "RES1", then entries: type byte ('I' PNG image, 'F' font "face style size"),
name (Java DataInput UTF), length (big-endian int), bytes. The art is missing: the
images are placeholders of a sensible size (transparent, or simple marks where a
state must be visible: the splash's logo and bars, the progress bar's block and stripes). /smiles.xy and /smiles: see DataManager.loadSmiles.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')


def png(w, h, pixel):
    """PNG (RGBA, 8 bit) of w x h; pixel(x, y) -> (r, g, b, a)."""
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


CLEAR = (0, 0, 0, 0)


def blank(w, h):
    return png(w, h, lambda x, y: CLEAR)


def solid(w, h, rgb):
    return png(w, h, lambda x, y: rgb + (255,))


def frame(w, h, filled, round_mark=False):
    """A check box (square) or radio button (round) mark, filled when selected."""
    def pixel(x, y):
        cx, cy = x - (w - 1) / 2.0, y - (h - 1) / 2.0
        if round_mark:
            d = (cx * cx + cy * cy) ** 0.5
            edge, inner = abs(d - (w / 2.0 - 1)) < 0.8, d < w / 2.0 - 3.5
        else:
            edge = x in (0, w - 1) or y in (0, h - 1)
            inner = 2 < x < w - 3 and 2 < y < h - 3
        if edge or (filled and inner):
            return DARK_GREEN + (255,)
        return (255, 255, 255, 255) if not round_mark or (cx * cx + cy * cy) ** 0.5 < w / 2.0 - 1 else CLEAR
    return png(w, h, pixel)


GREEN, DARK_GREEN, LIGHT_GREEN = (0x02, 0x99, 0x00), (0x2d, 0x73, 0x49), (0x4e, 0xa0, 0x6f)


def bar(w, h, rgb, bar_w, bar_h):
    """A bar of bar_w x bar_h centred in a transparent w x h image."""
    left, top = (w - bar_w) // 2, (h - bar_h) // 2
    return png(w, h, lambda x, y: rgb + (255,) if left <= x < left + bar_w and top <= y < top + bar_h else CLEAR)


def logo(w, h):
    """The splash logo: a dark green block with a light green frame and band inside."""
    def pixel(x, y):
        frame_line = x in (3, w - 4) and 3 <= y <= h - 4 or y in (3, h - 4) and 3 <= x <= w - 4
        band = w // 4 <= x < w - w // 4 and h // 2 - 3 <= y < h // 2 + 3
        return (LIGHT_GREEN if frame_line or band else DARK_GREEN) + (255,)
    return png(w, h, pixel)


def stripes(w, h, rgb):
    """The indeterminate progress head: diagonal stripes, repeating every w pixels."""
    return png(w, h, lambda x, y: rgb + (255,) if (x + y) % (w // 2) < w // 4 else CLEAR)


def arrow_down(w, h):
    """The combo box selector: a dark green triangle pointing down."""
    def pixel(x, y):
        top, bottom = h // 3, h - h // 3
        half = (w / 2.0 - 1) * (bottom - y) / float(bottom - top) if top <= y < bottom else -1
        return DARK_GREEN + (255,) if abs(x - (w - 1) / 2.0) <= half else CLEAR
    return png(w, h, pixel)


ICONS = {  # name: (width, height), as IconRegistry and ThemeDefaults load them
    'menubarLogo': (64, 16), 'menubarLine': (2, 16), 'giftBig': (48, 48), 'gift': (32, 32),
    'sliderThumb': (12, 16), 'spinnerFrame1': (16, 16), 'spinnerFrame2': (16, 16),
    'badgeBackground': (16, 16), 'arrowWhiteRight': (8, 12), 'upArrow': (12, 8), 'upArrowDark': (12, 8),
    'camera': (32, 32), 'photo': (32, 32), 'ads': (64, 16),
    'tabTopBottom': (4, 4), 'tabLeft': (4, 4), 'tabRight': (4, 4), 'tabTopLeft': (4, 4),
    'tabTopRight': (4, 4), 'tabBottomLeft': (4, 4), 'tabBottomRight': (4, 4), 'tabBackground': (4, 4),
    'sliderBackground': (16, 8), 'sliderLeftSide': (4, 8), 'sliderRightSide': (4, 8),
}
SMALL = ['male', 'female', 'friendOnline', 'friendOffline', 'peopleNear', 'msgUnread', 'msg', 'add',
         'remove', 'giftSmall', 'profile', 'globe', 'thumbUp', 'thumbDown', 'coin', 'chat', 'photoChange',
         'photoBlock', 'msgRemove', 'msgIgnore', 'encounter', 'noteRead', 'noteWrite', 'phone', 'smartPhone',
         'computer', 'winMobile', 'notebook', 'star', 'check', 'arrowCircle', 'note', 'folder', 'soundOff',
         'soundOn', 'birthday', 'sticker', 'stickerSmall', 'imageSmall', 'cameraSmall', 'deleted',
         'magnifier', 'diskette', 'plus', 'status', 'bluetooth']

# smiles: id, codes; each a 16x16 cell of the sheet "smiles", in a row. More smiles than a row of the picker holds
# (SmilePickerCanvas repeats the best rated in its first row: one cell per column, columns = width / (cell - 2)).
# No code is the start of another (RichText matches a code when its trie reaches a leaf).
SMILES = [(1, [':)', ':-)']), (2, [':(', ':-(']), (3, [';)', ';-)']), (4, [':D', ':-D']), (5, [':P', ':-P']),
          (6, [':O', ':-O']), (7, [':*', ':-*']), (8, ['8)', '8-)']), (9, [":'("]), (10, [':|', ':-|']),
          (11, [':S', ':-S']), (12, ['>:(']), (13, ['O:)']), (14, [':$', ':-$']), (15, [':@', ':-@']),
          (16, ['^_^']), (17, ['xD']), (18, ['<3']), (19, [':]']), (20, [':[']), (21, ['=)']), (22, ['=(']),
          (23, [';D']), (24, [':X', ':-X']), (25, ['|-)']), (26, [':!']), (27, ['*-*']), (28, ['>_<']),
          (29, ['o_O']), (30, ['-_-'])]
CELL = 16
FACE = (0xff, 0xd2, 0x3c)
# the mouth of each smile by id: 's' smile, 'f' frown, 'o' open, 'l' flat line, 'k' short line, 'g' grin; winks close the left eye
MOUTHS = 'sfsggookflfffsfsgssfsfglloofol'
WINKS = (3, 23)


def smile_sheet(alpha):
    w = CELL * len(SMILES)
    def pixel(x, y):
        n = x // CELL
        cx, cy = x % CELL - (CELL - 1) / 2.0, y - (CELL - 1) / 2.0
        inside = cx * cx + cy * cy < (CELL / 2.0 - 0.5) ** 2
        if alpha:  # the mask: black is opaque (alpha = 255 - blue)
            return (0, 0, 0, 255) if inside else (255, 255, 255, 255)
        if SMILES[n][0] in WINKS and cx < 0:
            eye = abs(cy + 3) < 0.6 and abs(cx + 3) < 2
        else:
            eye = cy < -1 and abs(abs(cx) - 3) < 1.2 and cy > -5
        kind = MOUTHS[n % len(MOUTHS)]
        if kind == 'o':
            mouth = (cx * cx + (cy - 3.5) ** 2) < 4
        elif kind == 'l':
            mouth = abs(cy - 3.5) < 0.6 and abs(cx) < 4
        else:
            bend = {'s': 0.12, 'f': -0.12, 'g': 0.12, 'k': 0.0}[kind] * cx * cx
            mouth = abs(cy - 3.5 + bend) < (1.5 if kind == 'g' else 0.7) and abs(cx) < (2 if kind == 'k' else 4.5)
        return ((0, 0, 0) if eye or mouth else FACE) + (255,) if inside else (255, 255, 255, 255)
    return png(w, CELL, pixel)


def utf(name):
    data = name.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def main():
    entries = []
    for name in SMALL:
        entries.append((b'I', name, blank(16, 16)))
    for name, (w, h) in ICONS.items():  # the slider's thumb shows its value: a dark green bar
        entries.append((b'I', name, bar(w, h, DARK_GREEN, 6, h) if name == 'sliderThumb' else blank(w, h)))
    # the progress bar (ProgressBar type 0) paints its block at every second column: green stripes
    entries.append((b'I', 'progressbarBlock', png(2, 8, lambda x, y: GREEN + (255,) if x == 0 else CLEAR)))
    entries.append((b'I', 'progressbarIndeterminate', stripes(24, 8, GREEN)))
    entries.append((b'I', 'comboBoxSelector', arrow_down(12, 12)))
    entries.append((b'I', 'checkBoxSelected', frame(12, 12, True)))
    entries.append((b'I', 'checkBoxUnselected', frame(12, 12, False)))
    entries.append((b'I', 'radioButtonSelected', frame(12, 12, True, True)))
    entries.append((b'I', 'radioButtonUnselected', frame(12, 12, False, True)))
    entries.append((b'I', 'smiles', smile_sheet(False)))
    entries.append((b'I', 'smilesAlpha', smile_sheet(True)))
    # lcdui Font: face 64 proportional; style 0 plain, 1 bold; size 8 small, 0 medium
    for name, spec in (('small', '64 0 8'), ('medium', '64 0 0'), ('small-bold', '64 1 8'), ('medium-bold', '64 1 0')):
        entries.append((b'F', name, spec.encode('utf-8')))
    with open(os.path.join(OUT, 'theme.res'), 'wb') as out:
        out.write(b'RES1')
        for kind, name, data in entries:
            out.write(kind + utf(name) + struct.pack('>i', len(data)) + data)

    with open(os.path.join(OUT, 'splash.png'), 'wb') as out:
        out.write(logo(120, 60))
    with open(os.path.join(OUT, 'domain.png'), 'wb') as out:
        out.write(bar(120, 16, LIGHT_GREEN, 96, 8))
    with open(os.path.join(OUT, 'loading.png'), 'wb') as out:
        out.write(bar(80, 12, DARK_GREEN, 56, 6))

    with open(os.path.join(OUT, 'smiles.xy'), 'wb') as out:
        out.write(''.join('%d %d %d %d %d\n' % (i, CELL, CELL, CELL * n, 0)
                          for n, (i, codes) in enumerate(SMILES)).encode('utf-8'))
    with open(os.path.join(OUT, 'smiles'), 'wb') as out:
        out.write(''.join('%d %s\n' % (i, ' '.join(codes)) for i, codes in SMILES).encode('utf-8'))


if __name__ == '__main__':
    main()
