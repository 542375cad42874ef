/*
 * Value key whose equality and hash depend on both name and flag; a null name equals only another
 * null name and hashes as 0.
 */
package taskrunner;

class TaskKey {

    public final String name;
    public final boolean flag;

    TaskKey(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq;
        if (this == o) {
            eq = true;
        } else if (o == null || getClass() != o.getClass()) {
            eq = false;
        } else {
            TaskKey taskKey = (TaskKey) o;
            eq = flag == taskKey.flag
                    && (name != null ? name.equals(taskKey.name) : taskKey.name == null);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Example: name "a" with flag true gives 97 * 31 + 1 = 3008, and with flag false gives
        // 3007.
        return (name != null ? name.hashCode() : 0) * 31 + (flag ? 1 : 0);
    }
}
