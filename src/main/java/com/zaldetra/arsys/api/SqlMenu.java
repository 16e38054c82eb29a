package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class defines site-defined menu, of which the item list is built from
 * the result of an SQL command, with up to 5 label levels.
 *
 * SqlMenu can be taken by character field.
 *
 * @see Field
 */

public class SqlMenu extends Menu implements Cloneable, Serializable {
    private static final long serialVersionUID = 2052241371369789193L;
    private String m_server;
    private String m_sqlCommand;
    private List<Integer> m_labelIndex;
    private int m_valueIndex;

    protected SqlMenu() {
    }

    /**
     * Constructs SqlMenu with the given server name, SQL command, the target to label and value indexes.
     * m_labelIndex of the new constructed SqlMenu is a list of
     *      5 elements, the first element is set to 
     *      <code>firstLabelIndex</code> and the other elements
     *      are set to 0.
     * 
     * @param server       A string that specifies the name of the server on
     *                     which to execute the SQL command. SqlMenu without server
     *                     information will be set to the server where this definition
     *                     is created in.
     * @param sqlCommand   A string that specifies the SQL command to execute (the
     *                     command must be a SELECT command). The length of the SQL
     *                     command string can be 0. If you specify a string of non-zero
     *                     length, the string must start with &#x0027;select&#x0027;
     *                     as required by the database.
     * @param firstLabelIndex The first target to label index
     * @param valueIndex      A number that specifies the target to value of the
     *                        SQL command.
     */
    public SqlMenu(String server, String sqlCommand, int firstLabelIndex, int valueIndex) {
        m_server = server;
        m_sqlCommand = sqlCommand;
        m_labelIndex = new ArrayList<>(5);
        m_labelIndex.add(firstLabelIndex);
        for (int i = 1; i < 5; i++) {
            m_labelIndex.add(Integer.valueOf(0));
        }
        m_valueIndex = valueIndex;
    }

    /**
     * Constructs SqlMenu with the server name, SQL command, target to label indexes
     * (up to 5), and target to value index.
     * 
     * @param server       A string that specifies the name of the server on
     *                     which to execute the SQL command. SqlMenu without server
     *                     information will be set to the server where this definition
     *                     is created in.
     * @param sqlCommand   A string that specifies the SQL command to execute (the
     *                     command must be a SELECT command). The length of the SQL
     *                     command string can be 0. If you specify a string of non-zero
     *                     length, the string must start with &#x0027;select&#x0027;
     *                     as required by the database.
     * @param labelIndex   A list of integers that specify the targets to label (up to 5).
     * @param valueIndex   A number that specifies the target to value of the
     *                     SQL command.
     */
    public SqlMenu(String server, String sqlCommand, List<Integer> labelIndex, int valueIndex) {
        m_server = server;
        m_sqlCommand = sqlCommand;
        m_labelIndex = labelIndex;
        m_valueIndex = valueIndex;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        SqlMenu result = (SqlMenu) super.clone();
        result.m_server = m_server;
        result.m_sqlCommand = m_sqlCommand;
        result.m_valueIndex = m_valueIndex;
        if (m_labelIndex != null) {
            result.m_labelIndex = new ArrayList<>(m_labelIndex.size());
            for (int i = 0; i < m_labelIndex.size(); i++) {
                result.m_labelIndex.add(new Integer(m_labelIndex.get(i)));
            }
        }
        return result;
    }

    /**
     * @return A string that specifies the name of the server on which to execute the SQL command.
     */
    public String getServer() {
        return m_server;
    }

    /**
     * @return A string that specifies the SQL command to execute (the command
     * must be a SELECT command). The length of the SQL command string can be 0.
     * If the string has a non-zero length, the string must start with
     * &#x0027;select&#x0027; as required by the database.
     */
    public String getSQLCommand() {
        return m_sqlCommand;
    }

    /**
     * @return A list of integers that specify the targets to labels
     */
    public List<Integer> getLabelIndex() {
        return m_labelIndex;
    }

    /**
     * @return A number that specifies the target to value of the SQL command
     */
    public int getValueIndex() {
        return m_valueIndex;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SqlMenu)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        SqlMenu rhs = (SqlMenu) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_server, rhs.m_server)
                .append(m_sqlCommand, rhs.m_sqlCommand).append(m_labelIndex, rhs.m_labelIndex)
                .append(m_valueIndex, rhs.m_valueIndex).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_server).append(m_sqlCommand)
                .append(m_labelIndex).append(m_valueIndex).toHashCode();
    }
       
    /**
     * build Menu Object from the variant array.
     * 
     */
    @Override
    void fromVariant(Object variant[], ARServerUser context) {
        if (variant == null)
            return;

        super.fromVariant(variant, context);
        Object sqlMenuVariant[] = (Object[]) ARTypeMgr.GetAt(variant, new int[]{DEFINITION_SLOT, 1});
        m_server = ConversionUtil.getStringValue(ARTypeMgr.GetAt(sqlMenuVariant, 0));
        m_sqlCommand = ConversionUtil.getStringValue(ARTypeMgr.GetAt(sqlMenuVariant, 1));
        m_labelIndex = ARTypeMgr.getInstance().ObjectListFromVariant(Integer.class,
                ARTypeMgr.GetAt(sqlMenuVariant, 2), context);
        m_valueIndex = ConversionUtil.getIntValue(ARTypeMgr.GetAt(sqlMenuVariant, 3));
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Server", m_server).append("Sql Command", m_sqlCommand)
                .append("Label Index", m_labelIndex).append("Value Index", m_valueIndex).toString();
    }
    
    /**
     * @param server A string that specifies the name of the server on which to execute the SQL command.
     */
    public void setServer(String server) {
        m_server = server;
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }
    
    /**
     * @param sqlCommand A string that specifies the SQL command to execute (the
     * command must be a SELECT command). The length of the SQL command string 
     * can be 0.  If the string has a non-zero length, the string must start with
     * &#x0027;select&#x0027; as required by the database.
     */
    public void setSQLCommand(String sqlCommand) {
        m_sqlCommand = sqlCommand;
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }
    
    /**
     * @param labelIndex A list of number that specifies the targets to label indexs.
     */
    public void setLabelIndex(List<Integer> labelIndex) {
        m_labelIndex = labelIndex;
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }
    
    /**
     * @param valueIndex A number that specifies the target to value of the SQL command.
     */
    public void setValueIndex(int valueIndex) {
        m_valueIndex = valueIndex;
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }

    /**
     * @param context
     * @return expanded menu contents
     * @throws ARException
     *             if the operation fails.
     */
    protected List<MenuItem> expandMenu(ARServerUser context) throws ARException {
        List<MenuItem> results = new ArrayList<MenuItem>();
        ARServerUser ctxt = getUserForServer(context);

        /* Check for '+' prefix. */
        if (isPlusPrefixed(this.m_sqlCommand) && (ctxt != context)) {
            results = ctxt.expandMenu(this);
        } else if (this.m_sqlCommand.length() > 0) {
            List<List<Value>> contents = ctxt.getListSQL(this.m_sqlCommand, 0, true).getContents();
            if (contents.size() > 0) {
                results = buildMenuItems(contents);
            }
        }

        return results;
    }

    private ARServerUser getUserForServer(ARServerUser context) {
        ARServerUser ctxt = null;

        if (!m_server.equalsIgnoreCase(context.getServer()) && !m_server.equals("@")) {
            ctxt = new ARServerUser(context.getUser(), context.getPassword(), context.getAuthentication(), context
                    .getLocale(), context.getTimeZone(), "", "", m_server);
        } else {
            ctxt = context;
        }
        return ctxt;
    }

    private boolean isPlusPrefixed(String sqlCommand) throws ARException {
        if (sqlCommand.length() > 0 && sqlCommand.charAt(0) == '+') {
            return true;
        } else {
            return false;
        }
    }

    private List<MenuItem> buildMenuItems(List<List<Value>> contents) throws ARException {
        MenuItem rootMenu = new MenuItem("", new ArrayList<MenuItem>());

        int valueIdx = m_valueIndex - 1;/* Calculate the index to get Item value */
        int levels = 0;

        Iterator<Integer> indexIterator = m_labelIndex.iterator();
        while (indexIterator.hasNext()) {
            Integer labelIdx = indexIterator.next();
            if (labelIdx.intValue() != 0)
                levels++;
            else
                break;
        }

        if (levels == 0) {
            levels = 1;
        }

        for (List<Value> row : contents) {
            int j = 0;
            MenuItem thisMenuItem = rootMenu;

            String valueStr = row.get(valueIdx).valueToString();

            while (j < levels) {
                String labelStr = new String();
                int labIdx = m_labelIndex.get(j).intValue();
                if (labIdx == 0)
                    labelStr = valueStr;
                else if (labIdx <= row.size())
                    labelStr = row.get(labIdx - 1).valueToString();
                MenuItem thisMI = new MenuItem(labelStr, valueStr);
                List<MenuItem> subm = thisMenuItem.getSubMenu();
                MenuItem prevMI = null;
                if (subm != null && subm.size() > 0) {
                    // Get the previous leaf
                    prevMI = subm.get(subm.size() - 1);
                    // Reuse the last sibling when it matches: the whole item at the
                    // last level, the label at the upper levels.

                    if (j == levels - 1 && thisMI.equals(prevMI)) {
                        thisMenuItem = prevMI;
                        j++;
                        continue;
                    } else if (j != levels - 1 && labelStr.equals(prevMI.getLabel())) {
                        thisMenuItem = prevMI;
                        j++;
                        continue;
                    }
                }
                thisMenuItem.setSubMenu(thisMI);
                thisMenuItem = thisMI;
                j++;
            }
        }
        return rootMenu.getSubMenu();
    }
}
