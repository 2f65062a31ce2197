package CydaZo;

public enum OperationType {
    SELECT,
    INSERT,
    UPDATE,
    DELETE
}
