#!/usr/bin/env python3
"""Builds src/main/assets/databases/catalog.db and user.db from data/catalog.sql and user.sql.

Run from anywhere: python3 data/build_databases.py
Before building, it checks that each .sql file holds exactly the CREATE and room_master_table
statements of the matching *_Impl.createAllTables and that its PRAGMA user_version is the
version that class passes to RoomOpenHelper.Delegate, so the shipped files open without a
schema error.
"""
import os
import re
import sqlite3
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
IMPL = os.path.join(ROOT, 'src/main/java/com/telvetec/nightshift/database')
OUT = os.path.join(ROOT, 'src/main/assets/databases')
DATABASES = [('catalog', 'RoomCatalogDatabase_Impl.java'), ('user', 'RoomUserDatabase_Impl.java')]


def schema_of(java):
    """The SQL the class runs in createAllTables, and its schema version."""
    text = open(java, encoding='utf-8').read()
    body = text[text.index('createAllTables'):text.index('dropAllTables')]
    statements = re.findall(r'execSQL\("((?:[^"\\]|\\.)*)"\)', body)
    version = int(re.search(r'RoomOpenHelper\.Delegate\((\d+)\)', text).group(1))
    return statements, version


def check(name, script, java):
    statements, version = schema_of(java)
    given = [s.strip() for s in re.findall(r'(?m)^(?:CREATE|INSERT OR REPLACE INTO room_master_table)[^;]*', script)]
    if given != statements:
        sys.exit('%s.sql: the schema differs from %s.createAllTables' % (name, os.path.basename(java)[:-5]))
    if ('PRAGMA user_version = %d;' % version) not in script:
        sys.exit('%s.sql: user_version must be %d' % (name, version))


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, impl in DATABASES:
        script = open(os.path.join(ROOT, 'data', name + '.sql'), encoding='utf-8').read()
        check(name, script, os.path.join(IMPL, impl))
        target = os.path.join(OUT, name + '.db')
        if os.path.exists(target):
            os.remove(target)
        db = sqlite3.connect(target)
        db.executescript(script)
        db.commit()
        db.execute('VACUUM')
        db.close()
        print('wrote', os.path.relpath(target, ROOT))


if __name__ == '__main__':
    main()
