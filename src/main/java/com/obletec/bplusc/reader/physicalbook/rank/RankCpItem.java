package com.obletec.bplusc.reader.physicalbook.rank;

import java.util.ArrayList;

/**
 * A content provider with ranks: its id and name, the rank standards (RankTypeItem) and the rank
 * periods (RankTimeItem) it offers.
 */
class RankCpItem {
    /** The provider's id and name. */
    static class CpInfo {
        private final String id;
        private final String name;

        CpInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }
    }

    private final CpInfo cpInfo;
    private final ArrayList rankTypes = new ArrayList();
    private final ArrayList rankTimes = new ArrayList();

    RankCpItem(CpInfo cpInfo) {
        this.cpInfo = cpInfo;
    }

    CpInfo getCpInfo() {
        return cpInfo;
    }

    ArrayList getRankTypes() {
        return rankTypes;
    }

    ArrayList getRankTimes() {
        return rankTimes;
    }
}
