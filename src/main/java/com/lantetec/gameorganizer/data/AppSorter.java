/*
 * Supplies shared comparators for ordering AppData lists. The name, last-usage and top-usage
 * orders first put apps flagged new ahead of the rest through compareNew, and only then compare
 * their own key. The install-date orders compare install dates alone.
 */
package com.lantetec.gameorganizer.data;

import java.util.Comparator;

/**
 * Sorter for application list
 */
public abstract class AppSorter implements Comparator<AppData> {

    public static final AppSorter NAME_SORTER = new NameSorter();
    public static final AppSorter LAST_USAGE_SORTER = new LastUsageSorter();
    public static final AppSorter TOP_USAGE_SORTER = new TopUsageSorter();
    public static final AppSorter INSTALL_DATE_SORTER = new InstallDateSorterDesc();

    /**
     * Returns -1 when only lhs is new, 1 when only rhs is new, and 0 when both or neither are.
     */
    protected int compareNew(AppData lhs, AppData rhs) {
        return lhs.isNew == rhs.isNew ? 0 : lhs.isNew ? -1 : 1;
    }

    @Override
    abstract public int compare(AppData lhs, AppData rhs);

    private static class NameSorter extends AppSorter {
        @Override
        public int compare(AppData lhs, AppData rhs) {
            int result = compareNew(lhs, rhs);

            if (result == 0) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                result = lhs.name.compareTo(rhs.name);
            }

            return result;
        }
    }

    private static class LastUsageSorter extends AppSorter {
        @Override
        public int compare(AppData lhs, AppData rhs) {
            // A missing usage date counts as 0, so never-used apps go last among equals.
            final long lhsTime = lhs.lastUsage == null ? 0 : lhs.lastUsage.getTime();
            final long rhsTime = rhs.lastUsage == null ? 0 : rhs.lastUsage.getTime();

            int result = compareNew(lhs, rhs);

            if (result == 0) {
                if (lhsTime == rhsTime) {
                    result = 0;
                } else {
                    result = lhsTime > rhsTime ? -1 : 1;
                }
            }

            return result;
        }
    }

    private static class TopUsageSorter extends AppSorter {
        @Override
        public int compare(AppData lhs, AppData rhs) {
            int result = compareNew(lhs, rhs);

            if (result == 0) {
                if (lhs.totalPlayed == rhs.totalPlayed) {
                    result = 0;
                } else {
                    // More playing time comes first; for example, 500 sorts before 120.
                    result = lhs.totalPlayed > rhs.totalPlayed ? -1 : 1;
                }
            }

            return result;
        }
    }

    private static class InstallDateSorterAsc extends AppSorter {
        @Override
        public int compare(AppData lhs, AppData rhs) {
            return lhs.installDate.compareTo(rhs.installDate);
        }
    }

    private static class InstallDateSorterDesc extends AppSorter {
        @Override
        public int compare(AppData lhs, AppData rhs) {
            // The arguments are swapped to put the newest install first; both install dates must
            // be non-null.
            return rhs.installDate.compareTo(lhs.installDate);
        }
    }


}
