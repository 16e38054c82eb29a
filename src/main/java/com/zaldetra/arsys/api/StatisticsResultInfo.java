package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is an entity class, which has been designed to define the Statistics Result Information structure. Its main
 * purpose is to store the GetEntryStatistics query results. An array of values is used to record statistics
 * information
 * that is associated with a single value in the first sort field, if one exists.
 */
public class StatisticsResultInfo implements Serializable {

    private static final long serialVersionUID = -7318770796688109058L;

    /**
     * Statistic operation code for count
     */
    public static final int AR_STAT_OP_COUNT = 1;

    /**
     * Statistic operation code for sum
     */
    public static final int AR_STAT_OP_SUM = 2;

    /**
     * Statistic operation code for average
     */
    public static final int AR_STAT_OP_AVERAGE = 3;

    /**
     * Statistic operation code for minimum
     */
    public static final int AR_STAT_OP_MINIMUM = 4;

    /**
     * Statistic operation code for maximum
     */
    public static final int AR_STAT_OP_MAXIMUM = 5;

    /**
     * A List of distinct values for each of the specified Group By fields, up to five fields.
     */
    private List<Value> m_groupByValues;

    /**
     * A value that represents the result of the operation performed on the target, from among the following
     * types:
     *
     * <li>AR_STAT_OP_COUNT</li>
     * <li>AR_STAT_OP_SUM</li>
     * <li>AR_STAT_OP_AVERAGE</li>
     * <li>AR_STAT_OP_MINIMUM</li>
     * <li>AR_STAT_OP_MAXIMUM</li>
     */
    private Value m_result;

    public StatisticsResultInfo() {
        m_groupByValues = new ArrayList<Value>();
        m_result = null;
    }

    /**
     * Constructor taking in a List of values for Distinct Group By fields along with a value to represent
     * the operation result.
     *
     * @param distinctGroupByRef the List of distinct Group by values
     * @param operationResult the result of the operation performed on the target
     */
    public StatisticsResultInfo(List<Value> distinctGroupByRef, Value operationResult) {
        m_groupByValues = distinctGroupByRef;
        m_result = operationResult;
    }

    /**
     * Returns a list of distinct group by values for every Group By field
     *
     * @return a list of distinct group by values
     */
    public List<Value> getGroupByValues() {
        return m_groupByValues;
    }

    /**
     * Returns the result of the statistic operation
     *
     * @return value holding the Result
     */
    public Value getResult() {
        return m_result;
    }

    static List<StatisticsResultInfo> buildGESResponse(Object[] inputVariant, ARServerUser context) {
        List<StatisticsResultInfo> resultList = new ArrayList<StatisticsResultInfo>();

        if (inputVariant == null)
            return resultList;

        for (Object item : inputVariant) {
            if (item.getClass().isArray()) {
                Object[] pair = (Object[]) item;

                if (pair != null && 2 == pair.length) {
                    Value operationResult = ARTypeMgr.getInstance().ObjectFromVariant(Value.class, pair[1],
                        context);
                    List<Value> groupBy = ARTypeMgr.getInstance().ObjectListFromVariant(
                            Value.class, pair[0], context);
                    resultList.add(new StatisticsResultInfo(groupBy, operationResult));
                } else {
                    resultList.add(null);
                }

            } else {
                resultList.add(null);
            }

        }

        return resultList;
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Group By Values",
            m_groupByValues).append("Result", m_result).toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_groupByValues).append(m_result).toHashCode();
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof StatisticsResultInfo)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        StatisticsResultInfo rhs = (StatisticsResultInfo) obj;
        return new EqualsBuilder().append(m_groupByValues, rhs.m_groupByValues).append(m_result, rhs.m_result)
                .isEquals();

    }

}
