#!/usr/bin/env python3
"""Finds which source files compile: runs kotlinc and javac over src/main/java less the files left out,
moves every file with an error into the left-out list, and repeats until both compilers pass.

  python3 tools/compile-set.py [--keep] [--work DIR]    (after one `mvn generate-sources`: it unzips the AARs, makes R)
  python3 tools/compile-set.py --check [--work DIR] [--all] FILE...   (--all: every file, listed or not)

Writes tools/excluded-files.txt: one line a file, with the first error that kept it out. With --keep, files
already listed stay listed; without it every file is tried again. --check compiles the files not listed plus
the FILEs given (paths under src/main/java), prints every error and writes nothing; Kotlin files with
errors are left out of a second round so that javac still reports on the Java files.
"""
import glob
import os
import re
import shutil
import subprocess
import sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(TOP, 'src/main/java')
LIST = os.path.join(TOP, 'tools/excluded-files.txt')
REPO = os.path.expanduser('~/.m2/repository')
PIECE = re.compile(r'\.[0-9]+\.(java|kt)$')
KOTLINC = ['org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.21', 'org/jetbrains/kotlin/kotlin-stdlib/2.2.21',
           'org/jetbrains/kotlin/kotlin-script-runtime/2.2.21', 'org/jetbrains/kotlin/kotlin-reflect/1.6.10',
           'org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.21', 'org/jetbrains/intellij/deps/trove4j/1.0.20200330',
           'org/jetbrains/annotations/13.0', 'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0']


def jars(dirs):
    return ':'.join(j for d in dirs for j in glob.glob(os.path.join(REPO, d, '*.jar')) if not j.endswith('-sources.jar'))


def class_path(WORK):
    out = os.path.join(WORK, 'deps.txt')
    subprocess.run(['mvn', '-B', '-q', '-o', 'dependency:list', '-DoutputAbsoluteArtifactFilename=true',
                    '-DoutputFile=' + out], cwd=TOP, check=True, stdout=subprocess.DEVNULL)
    cp = [m.group(2) for m in re.finditer(r'^\s*\S+:(compile|provided):(/\S+\.jar)', open(out).read(), re.M)]
    aar = os.path.join(WORK, 'aar-classes')
    aars = sorted(glob.glob(os.path.join(TOP, 'target/aars/*/classes.jar')) + glob.glob(os.path.join(TOP, 'target/aars/*/libs/*.jar')))
    stamp = os.path.join(WORK, 'aar-classes.txt')
    if not os.path.exists(stamp) or open(stamp).read() != '\n'.join(aars):
        shutil.rmtree(aar, ignore_errors=True)
        for j in aars:
            subprocess.run(['unzip', '-qq', '-o', j, '-d', aar, '-x', 'META-INF/*.SF', 'META-INF/*.RSA', 'META-INF/MANIFEST.MF'], stderr=subprocess.DEVNULL)
        open(stamp, 'w').write('\n'.join(aars))
    return ':'.join(cp + [aar])


def all_files():
    files = []
    for root, _, names in os.walk(SRC):
        for n in names:
            if n.endswith(('.java', '.kt')) and not PIECE.search(n):
                files.append(os.path.relpath(os.path.join(root, n), SRC))
    return sorted(files)


def errors(output, stage):
    found = {}
    for m in re.finditer(r'(?:file://)?' + re.escape(stage) + r'/([^:\s]+\.(?:java|kt)):(\d+)(?::\d+)?:? (?:error: )?(.*)', output):
        found.setdefault(m.group(1), m.group(3).strip()[:150])
    return found


def main():
    args = sys.argv[1:]
    keep, check = '--keep' in args, '--check' in args
    WORK = args[args.index('--work') + 1] if '--work' in args else '/tmp/compile-set'
    tried = [a for a in args if a.endswith(('.java', '.kt'))]
    os.makedirs(WORK, exist_ok=True)
    cp = class_path(WORK)
    extra = [os.path.join(TOP, 'target/generated-sources/r'), os.path.join(TOP, 'stubs/java')]
    out = {}
    if (keep or check) and os.path.exists(LIST):
        for line in open(LIST):
            if line.strip() and not line.startswith('#'):
                path, _, why = line.strip().partition(' ')
                out[path] = why.strip()
    if '--all' in args:
        out = {}
    for f in tried:
        out.pop(os.path.relpath(os.path.abspath(f), SRC) if os.path.exists(f) else f, None)
    files = all_files()
    kerrors = []
    while True:
        stage = os.path.join(WORK, 'src')
        shutil.rmtree(stage, ignore_errors=True)
        for f in files:
            if f not in out:
                os.makedirs(os.path.dirname(os.path.join(stage, f)), exist_ok=True)
                os.link(os.path.join(SRC, f), os.path.join(stage, f))
        kout, jout = os.path.join(WORK, 'kout'), os.path.join(WORK, 'jout')
        shutil.rmtree(kout, ignore_errors=True)
        shutil.rmtree(jout, ignore_errors=True)
        k = subprocess.run(['java', '-Xmx6g', '-cp', jars(KOTLINC), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-language-version', '2.0', '-api-version', '2.0',
                            '-opt-in=org.koin.core.annotation.KoinInternalApi', '-Xjvm-default=all', '-nowarn',
                            '-Xnullability-annotations=@android.annotation:warn',
                            '-cp', cp, '-d', kout, stage] + [e for e in extra if os.path.isdir(e)],
                           capture_output=True, text=True)
        bad = errors(k.stdout + k.stderr, stage)
        if check and k.returncode != 0 and bad:
            # Shows these Kotlin errors, then compiles again without the Kotlin files that have them,
            # so that javac still runs and shows the Java errors.
            kerrors.append(re.sub(r'^warning:.*\n', '', k.stdout + k.stderr, flags=re.M).replace(stage + '/', ''))
            out.update(bad)
            continue
        if not bad and k.returncode != 0:
            sys.exit('kotlinc failed:\n' + (k.stdout + k.stderr)[-3000:])
        if not bad:
            javas = [os.path.join(stage, f) for f in files if f not in out and f.endswith('.java')]
            javas += [os.path.join(r, n) for e in extra for r, _, ns in os.walk(e) for n in ns if n.endswith('.java')]
            argfile = os.path.join(WORK, 'javas.txt')
            open(argfile, 'w').write('\n'.join(javas))
            j = subprocess.run(['javac', '-J-Xmx4g', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '--release', '17',
                                '-cp', cp + ':' + kout, '-d', jout, '@' + argfile], capture_output=True, text=True)
            bad = errors(j.stdout + j.stderr, stage)
            if check:
                if j.returncode == 0 and not kerrors:
                    sys.exit(print('all compile'))
                if kerrors:
                    print('=== kotlinc (files with errors were left out of the next round) ===\n' + '\n=== kotlinc, next round ===\n'.join(kerrors))
                print('=== javac ===\n' + ((j.stdout + j.stderr).replace(stage + '/', '') or 'no Java errors'))
                sys.exit(1)
            if not bad and j.returncode != 0:
                sys.exit('javac failed:\n' + (j.stdout + j.stderr)[-3000:])
        print('%d files out now, %d more this round' % (len(out), len(bad)), flush=True)
        if not bad:
            break
        out.update(bad)
    with open(LIST, 'w') as f:
        f.write('# Files of src/main/java left out of the build for now: each with the first error that keeps it out.\n')
        f.write('# Numbered pieces (A.2.java) are left out by tools/build-res.sh and merged into A by their parts.\n')
        for path in sorted(out):
            f.write('%s %s\n' % (path, out[path]))


if __name__ == '__main__':
    main()
