package com.zaldetra.arsys.api;

/** Which properties of a {@link Form} a get retrieves; index i is the Form's property i. */
public class FormCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 1150364935734411270L;

    public FormCriteria() {
        super(Form.PROPERTY_COUNT);
    }
}
