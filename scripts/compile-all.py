#!/usr/bin/env python3
"""Compiles the whole tree, the build's excludes ignored, into a scratch folder with the build's class path,
and lists what fails, per package.

  python3 scripts/compile-all.py [--out DIR] [--files]   errors per package (--files: and per file)
  python3 scripts/compile-all.py --update-pom            works out the compile set (the files that compile
                                                         with only other files of the set) and writes it to
                                                         pom.xml: the exclude list and the Kotlin allow-list
The compilers' whole output is left in DIR/kotlinc.log and DIR/javac.log (DIR: /tmp/compile-all).
Run `mvn -q generate-sources` first (R and the unpacked AARs); the class path is read from Maven.
"""
import argparse, collections, glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
STUBS = os.path.join(ROOT, "stubs")
GEN = os.path.join(ROOT, "target/generated-sources/r")
M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "2.2.21"
# Java files that stay out of the build for good: the compiled form of a Kotlin file's own lambdas that nothing uses and that reach its private members
SHADOWED = ["com/meldalio/joyn/preferences/ui/settings/" + c + ".java" for c in
            ("ActivateRcsAction", "DeactivateRcsAction", "DisableServiceSwitchRunnable", "EnableServiceSwitchRunnable",
             "FinishAppDialogListener", "ServiceActivatedObserver")]


def sources(root, ext):
    out = []
    for d, _, fs in os.walk(root):
        out += [os.path.join(d, f) for f in fs if f.endswith(ext)]
    return sorted(out)


def classpath():
    f = os.path.join(ROOT, "target/cp.txt")
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + f],
                   cwd=ROOT, check=True)
    cp = [p for p in open(f).read().strip().split(os.pathsep) if p.endswith(".jar")]
    return cp + [os.path.join(ROOT, "target/classes")]


def kotlin_compiler():
    jars = []
    for a, v in [("org/jetbrains/kotlin/kotlin-compiler-embeddable", KOTLIN), ("org/jetbrains/kotlin/kotlin-stdlib", KOTLIN),
                 ("org/jetbrains/kotlin/kotlin-script-runtime", KOTLIN), ("org/jetbrains/kotlin/kotlin-reflect", "*"),
                 ("org/jetbrains/kotlin/kotlin-daemon-embeddable", KOTLIN), ("org/jetbrains/intellij/deps/trove4j", "*"),
                 ("org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm", "*"), ("org/jetbrains/annotations", "13.0")]:
        found = sorted(glob.glob(os.path.join(M2, a, v, "*.jar")))
        jars += [j for j in found if not j.endswith(("-sources.jar", "-javadoc.jar"))][-1:]
    return jars


def rel(path):
    for r in (SRC, STUBS, GEN):
        if path.startswith(r + "/"):
            return os.path.relpath(path, r)
    return path


def run_kotlinc(kt, java, cp, out):
    """Returns the Kotlin files with errors (empty when all compiled)."""
    # Classes of Kotlin files dropped in an earlier pass must not stay visible to javac
    shutil.rmtree(out + "/kotlin", ignore_errors=True)
    if not kt:
        return set(), ""
    args = os.path.join(out, "kotlinc.args")
    with open(args, "w") as f:
        f.write("\n".join(["-d", out + "/kotlin", "-jvm-target", "17", "-no-stdlib", "-no-reflect", "-nowarn",
                           "-classpath", os.pathsep.join(cp)] + kt + java))
    r = subprocess.run(["java", "-cp", os.pathsep.join(kotlin_compiler()),
                        "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + args], capture_output=True, text=True, cwd=ROOT)
    open(os.path.join(out, "kotlinc.log"), "w").write(r.stdout + r.stderr)
    bad = set()
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r"^(?:e: )?(?:file://)?([^: ]+\.kt):\d+:\d+:? (?:error: )?", line)
        if m and (line.startswith("e: ") or " error: " in line):
            bad.add(os.path.abspath(os.path.join(ROOT, m.group(1))))
    if r.returncode and not bad:
        sys.stderr.write(r.stdout + r.stderr)
        raise SystemExit("kotlinc failed without a file error")
    return bad, r.stdout + r.stderr


def run_javac(java, cp, out):
    """Returns {file: [error lines]}."""
    args = os.path.join(out, "javac.args")
    os.makedirs(out + "/java", exist_ok=True)
    with open(args, "w") as f:
        f.write("\n".join(["-d", out + "/java", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "1000000",
                           "--release", "17", "-implicit:none", "-cp", os.pathsep.join(cp + [out + "/kotlin"])] + java))
    r = subprocess.run(["javac", "@" + args], capture_output=True, text=True)
    open(os.path.join(out, "javac.log"), "w").write(r.stderr)
    errs = collections.defaultdict(list)
    for line in r.stderr.splitlines():
        m = re.match(r"^(/\S+\.java):\d+: error: (.*)", line)
        if m:
            errs[m.group(1)].append(m.group(2))
    if r.returncode and not errs:
        sys.stderr.write(r.stderr)
        raise SystemExit("javac failed without a file error")
    return errs


def report(errs, kbad, files):
    per = collections.Counter()
    nfiles = collections.Counter()
    for f, e in errs.items():
        pkg = os.path.dirname(rel(f))
        per[pkg] += len(e)
        nfiles[pkg] += 1
    for f in kbad:
        nfiles[os.path.dirname(rel(f))] += 1
    for pkg in sorted(nfiles):
        print(f"{pkg}: {nfiles[pkg]} files, {per[pkg]} errors")
        if files:
            for f in sorted(set(errs) | kbad):
                if os.path.dirname(rel(f)) == pkg:
                    print("    " + rel(f) + (": " + errs[f][0] if f in errs else " (Kotlin)"))
    print(f"total: {sum(nfiles.values())} files with errors, {sum(per.values())} javac errors")


def compress(excluded, allfiles):
    """Folds the excluded files into folder patterns where a whole folder (with its subfolders) is out."""
    allset = collections.defaultdict(int)
    exset = collections.defaultdict(int)
    for f in allfiles:
        d = os.path.dirname(f)
        while d:
            allset[d] += 1
            d = os.path.dirname(d)
    for f in excluded:
        d = os.path.dirname(f)
        while d:
            exset[d] += 1
            d = os.path.dirname(d)
    out = []
    done = set()
    for f in sorted(excluded):
        d, best = os.path.dirname(f), None
        while d:
            if exset[d] == allset[d]:
                best = d
            d = os.path.dirname(d)
        if best:
            if best not in done:
                done.add(best)
                out.append(best + "/**")
        else:
            out.append(f)
    return out


def update_pom(java_in, kt_in, all_java, all_kt):
    pom = os.path.join(ROOT, "pom.xml")
    text = open(pom).read()
    ex = compress([rel(f) for f in all_java if f not in java_in], [rel(f) for f in all_java])
    ex_xml = "\n".join(f"                <exclude>{e}</exclude>" for e in ex)
    kt_xml = "\n".join(f"                <sourceDir>src/main/java/{rel(f)}</sourceDir>" for f in sorted(kt_in))
    text = re.sub(r"(<!-- EXCLUDE-LIST -->\n)(?:\s*<exclude>.*</exclude>\n)*", lambda m: m.group(1) + ex_xml + ("\n" if ex else ""), text)
    text = re.sub(r"(<!-- KOTLIN-ALLOW-LIST -->\n)(?:\s*<sourceDir>.*</sourceDir>\n)*", lambda m: m.group(1) + kt_xml + ("\n" if kt_in else ""), text)
    open(pom, "w").write(text)
    print(f"pom.xml: {len(java_in)}/{len(all_java)} Java and {len(kt_in)}/{len(all_kt)} Kotlin files in the build")


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--out", default="/tmp/compile-all")
    ap.add_argument("--files", action="store_true")
    ap.add_argument("--update-pom", action="store_true")
    a = ap.parse_args()
    os.makedirs(a.out, exist_ok=True)
    cp = classpath()
    all_java = sources(SRC, ".java")
    all_kt = sources(SRC, ".kt") + sources(STUBS, ".kt")
    fixed = sources(STUBS, ".java") + sources(GEN, ".java")
    java, kt = [f for f in all_java if rel(f) not in SHADOWED], list(all_kt)
    while True:
        while True:
            kbad, kout = run_kotlinc(kt, java + fixed, cp, a.out)
            if not a.update_pom or not kbad:
                break
            kt = [f for f in kt if f not in kbad]
        errs = run_javac(java + fixed, cp, a.out)
        if not a.update_pom:
            report(errs, kbad, a.files)
            return
        bad_fixed = [f for f in fixed if f in errs]
        if bad_fixed:
            raise SystemExit("stubs or R fail to compile: " + ", ".join(bad_fixed))
        if not errs:
            break
        java = [f for f in java if f not in errs]
        print(f"... {len(java)} Java, {len(kt)} Kotlin files left", flush=True)
    update_pom(set(java), set(kt), all_java, all_kt)


if __name__ == "__main__":
    main()
